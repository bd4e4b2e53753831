package comparator

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/** Pinned albums, the last pinned first. */
class PinnedAlbumComparator : Comparator<AlbumItem> {
    override fun compare(a: AlbumItem, b: AlbumItem) = b.topTime.compareTo(a.topTime)
}

class PinnedAlbumListComparator : Comparator<AlbumItem> by PinnedAlbumComparator()

class PinnedSmartAlbumComparator : Comparator<AlbumItem> by PinnedAlbumComparator()

/** Pinned albums, the first pinned first (the header list reverses it). */
class PinnedHeaderAlbumComparator : Comparator<AlbumItem> {
    override fun compare(a: AlbumItem, b: AlbumItem) = a.topTime.compareTo(b.topTime)
}
