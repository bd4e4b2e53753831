package com.fenvaro.photos.gallery.data.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import collage.collagemaker.photoeditor.R
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * An album row. type 0 is a folder of the media store, whose bucketId is the hash of its lowercased
 * path (the media store's own bucket id). The other types are the gallery's own entries (1 all
 * media, 2 videos, 3 favorites, 4 private, 5 other albums, 6 all of the picker, 18 recycle bin, and
 * separators), whose bucketId is the type.
 */
open class AlbumItem(
    val type: Int,
    var title: String?,
    var path: String?,
    val imageCount: AtomicInteger,
    val videoCount: AtomicInteger
) : Parcelable {
    var bucketId: Int = if (type == 0) path?.lowercase(Locale.ROOT)?.hashCode() ?: type else type
    var cover: MediaItem? = null
    var isUserAlbum = false
    var isTop = false
    var topTime: Long = 0
    var totalSize: Long = 0
    var date: Long = 0

    val count: Int get() = imageCount.get() + videoCount.get()

    fun getDisplayName(context: Context): String = when (type) {
        1, 6 -> context.getString(R.string.cgallery_all)
        2 -> context.getString(R.string.cgallery_video_edit_picker_video)
        3 -> context.getString(R.string.cgallery_album_favorite)
        4 -> context.getString(R.string.cgallery_album_private)
        18 -> context.getString(R.string.cgallery_album_recycle_bin)
        else -> title ?: ""
    }

    fun displayName(context: Context) = getDisplayName(context)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type); dest.writeString(title); dest.writeString(path)
        dest.writeInt(imageCount.get()); dest.writeInt(videoCount.get()); dest.writeInt(bucketId)
        dest.writeParcelable(cover, flags); dest.writeInt(if (isUserAlbum) 1 else 0)
        dest.writeInt(if (isTop) 1 else 0); dest.writeLong(topTime); dest.writeLong(totalSize); dest.writeLong(date)
    }

    override fun equals(other: Any?) = other is AlbumItem && other.type == type && other.bucketId == bucketId

    override fun hashCode() = bucketId

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumItem> {
            override fun createFromParcel(src: Parcel) = AlbumItem(
                src.readInt(), src.readString(), src.readString(), AtomicInteger(src.readInt()), AtomicInteger(src.readInt())
            ).apply {
                bucketId = src.readInt()
                cover = src.readParcelable(MediaItem::class.java.classLoader)
                isUserAlbum = src.readInt() == 1; isTop = src.readInt() == 1
                topTime = src.readLong(); totalSize = src.readLong(); date = src.readLong()
            }

            override fun newArray(size: Int) = arrayOfNulls<AlbumItem>(size)
        }
    }
}

/** The folded entry that stands for the albums beyond the first ones. */
class OtherAlbumItem(title: String?, imageCount: AtomicInteger, videoCount: AtomicInteger) :
    AlbumItem(5, title, null, imageCount, videoCount) {
    val names = StringBuilder()
    val covers = ArrayList<MediaItem>()
    var moreCount = 0
}

/** A row of a grouped list that is not a media item. */
abstract class GroupItem : app.gallery.model.MediaBaseItem() {
    var groupId: Long = 0
}

/** The header of one year, month or day of the timeline, taking its time from its first item. */
class TimeLineGroupItem(item: MediaItem) : GroupItem() {
    var timeLineType = 0
    val timeLineYear = item.timeLineYear
    val timeLineMonth = item.timeLineMonth
    val timeLineDay = item.timeLineDay
    var isToday = false
    var isYesterday = false
    var count = 0
    val groupType: Int get() = timeLineType
    /** The header's text by year, month and day ("2024", "May 2024", "Tue, May 7, 2024"). */
    val yearTitle: String get() = format("yyyy")
    val monthTitle: String get() = format("MMMM yyyy")
    val dayTitle: String get() = format("EEE, MMM d, yyyy")

    private fun format(pattern: String) = java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(java.util.Date(timestamp))

    init {
        timestamp = item.timestamp
        addedTime = item.addedTime
        takenTime = item.takenTime
        groupId = timeLineDay.hashCode().toLong()
    }

    fun getLabel(): String = when (timeLineType) {
        0 -> timeLineYear
        1 -> timeLineMonth
        else -> timeLineDay
    }
}

/** A moment: the media of one year (type 0) or of one place (type 1). */
class TimeLocationItem(var type: Int, var title: String?) {
    var count = 0
    var imageCount = 0
    var videoCount = 0
    val mediaList = ArrayList<MediaItem>()
    var totalSize: Long = 0
}
