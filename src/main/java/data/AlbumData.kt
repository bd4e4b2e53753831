package data

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/** An album grid's rows, and how many of them are albums of folders. */
class AlbumData(val items: List<AlbumItem>) {
    var count = 0
}
