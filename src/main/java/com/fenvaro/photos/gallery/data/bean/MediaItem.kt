/*
 * Models the gallery's media rows as Parcelable items. MediaItem holds the shared fields, writes
 * them to a Parcel in one fixed order and reads them back in readFrom. Each subclass supplies the
 * collection uri its id is appended to, and maps its own value (orientation or duration) onto the
 * single extra long. VideoItem appends resolution after the shared fields. The two Cache
 * subclasses reuse their parent's Parcel layout but point uri at a file uri of path. Timeline keys
 * are derived from timestamp, and equality uses the runtime class plus id, so copies that crossed
 * a Parcel still match.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import app.gallery.model.MediaBaseItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the device's media store (or of the app's own tables), with the state the gallery
 * keeps for it: favorite, private, recycled, label and click count. Two items are equal when they
 * have the same kind and id, so copies that crossed a Parcel still match.
 */
abstract class MediaItem : MediaBaseItem(), Parcelable {
    /**
     * Row id in the media store or in the app's table; uri appends it, and together with the
     * runtime class it decides equals and hashCode.
     */
    var id: Long = 0
    /**
     * MediaColumns.read treats this as seconds, multiplying it by 1000 to get timestamp when
     * datetaken is 0 or less.
     */
    var dateModified: Long = 0
    var width = 0
    var height = 0
    var size: Long = 0
    var bucketId = 0
    var bucketName: String? = null
    var latitude = 0.0
    var longitude = 0.0
    /**
     * The three flags below travel through a Parcel packed into one int; see writeToParcel.
     */
    var isFavorite = false
    var isPrivate = false
    var privatePath: String? = null
    var isRecycled = false
    var recycledDate: Long = 0
    var recycleBinPath: String? = null
    var address: String? = null
    var admin: String? = null
    var locality: String? = null
    var thoroughfare: String? = null
    var countryName: String? = null
    var clickTimes = 0
    var label: String? = null

    /** Group keys of the timeline: year, year-month and year-month-day of timestamp. */
    val timeLineYear: String get() = format("yyyy")
    val timeLineMonth: String get() = format("yyyy-MM")
    val timeLineDay: String get() = format("yyyy-MM-dd")

    /**
     * Locale.ROOT keeps the digits ASCII, and the fields are zero-padded, so comparing the keys as
     * strings gives the same order as comparing the times. A new formatter is made on every call.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.ROOT).format(Date(timestamp))

    /**
     * The collection uri the id is appended to: the Images or Video external uri in the
     * subclasses.
     */
    abstract val contentBase: Uri

    /** Content uri of the media store row. */
    open val uri: Uri get() = ContentUris.withAppendedId(contentBase, id)

    fun mediaUri(): Uri = uri

    fun getUri(context: Context): Uri = uri

    fun loadModel(): Any = uri

    /** The names other screens read the same values by. */
    var name: String?
        get() = displayName
        set(value) {
            displayName = value
        }
    val time: Long get() = timestamp
    val albumName: String? get() = bucketName
    fun getContentUri(): Uri = uri
    fun contentUri(context: Context): Uri = uri
    fun getShareUri(context: Context): Uri = uri
    fun getMediaUri(context: Context): Uri = uri

    /**
     * The runtime class must match, so an ImageItem and a VideoItem with the same id differ, and
     * so do an ImageItem and a CacheImageItem. hashCode uses only the id, which stays consistent
     * because equal items share their id.
     */
    override fun equals(other: Any?): Boolean =
        other is MediaItem && other.javaClass == javaClass && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun describeContents() = 0

    /**
     * readFrom reads in exactly this order, so a new field has to go at the same position in both.
     * Flags pack favorite as 1, private as 2 and recycled as 4; favorite plus recycled is written
     * as 5.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id); dest.writeLong(timestamp); dest.writeLong(addedTime); dest.writeLong(takenTime)
        dest.writeLong(dateModified); dest.writeString(title); dest.writeString(displayName)
        dest.writeString(mimeType); dest.writeString(path); dest.writeInt(width); dest.writeInt(height)
        dest.writeLong(size); dest.writeInt(bucketId); dest.writeString(bucketName)
        dest.writeDouble(latitude); dest.writeDouble(longitude)
        dest.writeInt((if (isFavorite) 1 else 0) or (if (isPrivate) 2 else 0) or (if (isRecycled) 4 else 0))
        dest.writeString(privatePath); dest.writeLong(recycledDate); dest.writeString(recycleBinPath)
        dest.writeString(address); dest.writeString(admin); dest.writeString(locality)
        dest.writeString(thoroughfare); dest.writeString(countryName); dest.writeInt(clickTimes)
        dest.writeString(label); dest.writeLong(extra)
    }

    /** Orientation of an image, duration of a video. */
    protected abstract var extra: Long

    /**
     * Called from the subclasses' Parcel constructors; returns this so the call can be chained.
     */
    protected fun readFrom(src: Parcel): MediaItem {
        id = src.readLong(); timestamp = src.readLong(); addedTime = src.readLong(); takenTime = src.readLong()
        dateModified = src.readLong(); title = src.readString(); displayName = src.readString()
        mimeType = src.readString(); path = src.readString(); width = src.readInt(); height = src.readInt()
        size = src.readLong(); bucketId = src.readInt(); bucketName = src.readString()
        latitude = src.readDouble(); longitude = src.readDouble()
        val flags = src.readInt()
        // Unpacks the bits written by writeToParcel: 5 gives favorite and recycled true and
        // private false.
        isFavorite = flags and 1 != 0; isPrivate = flags and 2 != 0; isRecycled = flags and 4 != 0
        privatePath = src.readString(); recycledDate = src.readLong(); recycleBinPath = src.readString()
        address = src.readString(); admin = src.readString(); locality = src.readString()
        thoroughfare = src.readString(); countryName = src.readString(); clickTimes = src.readInt()
        label = src.readString(); extra = src.readLong()
        return this
    }

    /**
     * All three comparators are the same instance, so sorting with any of them gives the same
     * order: a larger timestamp comes first, and equal timestamps fall back to the larger id.
     */
    companion object {
        /** Newest first, then by id, newest first. */
        @JvmField
        val SORT_COMPARATOR: Comparator<MediaItem> = Comparator { a, b ->
            if (a.timestamp != b.timestamp) b.timestamp.compareTo(a.timestamp) else b.id.compareTo(a.id)
        }

        @JvmField
        val COMPARATOR: Comparator<MediaItem> = SORT_COMPARATOR

        @JvmField
        val ITEM_COMPARATOR: Comparator<MediaItem> = SORT_COMPARATOR
    }
}

open class ImageItem : MediaItem {
    var orientation = 0
    override var extra: Long
        get() = orientation.toLong()
        set(value) { orientation = value.toInt() }
    override val contentBase: Uri get() = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    constructor()
    /**
     * Used by CREATOR and by CacheImageItem, so both read the same layout.
     */
    protected constructor(src: Parcel) { readFrom(src) }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageItem> {
            override fun createFromParcel(source: Parcel) = ImageItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageItem>(size)
        }
    }
}

open class VideoItem : MediaItem {
    var duration: Long = 0
    var resolution: String? = null
    override var extra: Long
        get() = duration
        set(value) { duration = value }
    override val contentBase: Uri get() = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    constructor()
    /**
     * resolution is read after the shared fields, matching writeToParcel below, which appends it
     * after super's fields.
     */
    protected constructor(src: Parcel) { readFrom(src); resolution = src.readString() }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(resolution)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoItem> {
            override fun createFromParcel(source: Parcel) = VideoItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
        }
    }
}

/** An image of the app's own cache folders, kept in the CacheImageItem table. */
class CacheImageItem : ImageItem {
    /**
     * A file uri of the item's path stands in for a media store uri.
     */
    override val uri: Uri get() = Uri.fromFile(java.io.File(path ?: ""))

    constructor()
    /**
     * Delegates to ImageItem's Parcel constructor, so the layout is the same; its own CREATOR
     * restores the Cache class itself.
     */
    private constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CacheImageItem> {
            override fun createFromParcel(source: Parcel) = CacheImageItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CacheImageItem>(size)
        }
    }
}

/** A video of the app's own cache folders, kept in the CacheVideoItem table. */
class CacheVideoItem : VideoItem {
    override val uri: Uri get() = Uri.fromFile(java.io.File(path ?: ""))

    constructor()
    private constructor(src: Parcel) : super(src)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CacheVideoItem> {
            override fun createFromParcel(source: Parcel) = CacheVideoItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CacheVideoItem>(size)
        }
    }
}
