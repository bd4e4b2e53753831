/*
 * Shows a video as a horizontal strip of thumbnail frames, one per evenly spaced timestamp, with a
 * blank spacer at each end. loadThumbnails fills a thumbnail list that the adapter holds by
 * reference, so later loads only need a data-set-changed notice. The adapter and its sizes are set
 * up on the first layout pass, which then reports the count and item width to an optional
 * listener. The adapter gives real frames square cells loaded through Glide and gives the two
 * spacers a half-view width.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.util.isLandscape
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import kotlin.math.max
import kotlin.math.min

class VideoThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    /**
     * Notified once, after the first layout pass, with the thumbnail count and item width.
     */
    var mItemWidthChangeListener: ItemWidthChangeListener? = null
    /**
     * Zero means not yet set. Reading it before onLayout falls back to half the screen's long side
     * in landscape or short side in portrait: 1080×2340 gives 1170 or 540.
     */
    var mHalfScreenWidth: Int = 0
        get() {
            if (field == 0) {
                field = if (isLandscape(context)) {
                    max(
                        Resources.getSystem().displayMetrics.widthPixels,
                        Resources.getSystem().displayMetrics.heightPixels
                    ) / 2
                } else {
                    min(
                        Resources.getSystem().displayMetrics.widthPixels,
                        Resources.getSystem().displayMetrics.heightPixels
                    ) / 2
                }
            }
            return field
        }
    /**
     * Lazy fallback like mHalfScreenWidth, using the long side / 16 or the short side / 8 (146 or
     * 135 for 1080×2340). This matches onLayout's half-width / 8 or / 4.
     */
    var mItemWidth: Int = 0
        get() {
            if (field == 0) {
                field = if (isLandscape(context)) {
                    max(
                        Resources.getSystem().displayMetrics.widthPixels,
                        Resources.getSystem().displayMetrics.heightPixels
                    ) / 16
                } else {
                    min(
                        Resources.getSystem().displayMetrics.widthPixels,
                        Resources.getSystem().displayMetrics.heightPixels
                    ) / 8
                }
            }
            return field
        }
    private  var thumbCount: Int = 0
    private  var videoUri: Uri? = null
    private  val thumbnails: ArrayList<Thumbnail> = ArrayList()
    /**
     * Makes onLayout size and build the adapter only once.
     */
    private  var layoutPending = true

    init {
        // The strip's own size does not change with its contents.
        setHasFixedSize(true)
        // 设置水平布局管理器
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    fun loadThumbnails(
        uri: Uri,
        duration: Long, count: Int
    ) {
        // The same uri returns before anything changes, so a repeat call with another duration or
        // count keeps the old list.
        if (TextUtils.equals(uri.toString(), videoUri?.toString())) {
            return
        }
        this.videoUri = uri
        this.thumbCount = count
        thumbnails.clear()
        for (i in 0 until count) //导入缩略图
        {
            // Float math spreads the frames over the duration. With duration 10000 and count 4,
            // the times are 0, 2500, 5000 and 7500.
            val time = (duration * (i * 1.0f / count)).toLong()
            val thumbnail = Thumbnail(uri, time)
            thumbnails.add(thumbnail)
        }
        // Empty placeholders at both ends
        thumbnails.add(0, Thumbnail(Uri.EMPTY, 0))
        // The list ends up with count + 2 items. The placeholders use Uri.EMPTY, which the adapter
        // turns into spacer cells.
        thumbnails.add(Thumbnail(Uri.EMPTY, duration))
        // Does nothing until the first layout builds the adapter. That adapter then reads the same
        // list object.
        adapter?.notifyDataSetChanged()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (layoutPending) {
            // A 1080 px wide portrait view gives a half width of 540 and an item width of 135. In
            // landscape the item width is the half width / 8.
            mHalfScreenWidth = (r - l) / 2
            mItemWidth =
                if (isLandscape(context)) mHalfScreenWidth / 8 else mHalfScreenWidth / 4
            if (adapter == null) {
                // The setters run before any holder is created, so new cells pick up these widths.
                adapter = VideoThumbAdapter(context, thumbnails)
                (adapter as VideoThumbAdapter).setEmptyWidth(mHalfScreenWidth)
                (adapter as VideoThumbAdapter).setItemWidth(mItemWidth)
            }
            layoutPending = false
            // Fires only on this first pass. Later loadThumbnails calls don't trigger it again.
            mItemWidthChangeListener?.onItemWidthChanged(thumbCount, mItemWidth)
        }
    }

     interface ItemWidthChangeListener {
        fun onItemWidthChanged(count: Int, width: Int)
    }

    class VideoThumbAdapter(context: Context, dataList: ArrayList<Thumbnail>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Holds the view's own list rather than a copy, so edits there show up after a notify.
         */
        private val items: List<Thumbnail> = dataList
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private  var emptyWidth = 0
        private  var itemWidth = 0

        fun setEmptyWidth(width: Int) {
            this.emptyWidth = width
        }

        fun setItemWidth(width: Int) {
            this.itemWidth = width
        }

        override fun getItemViewType(position: Int): Int {
            val thumbnail = items[position]
            // Type 1 marks a Uri.EMPTY spacer and type 0 a real frame.
            return if (TextUtils.equals(
                    thumbnail.uri.toString(), Uri.EMPTY.toString()
                )
            ) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                ThumbHolder(
                    inflater.inflate(
                        R.layout.holder_video_thumb, parent, false
                    ), itemWidth
                )
            } else {
                val view = inflater.inflate(
                    R.layout.holder_video_empty,
                    parent, false
                )
                val lp = view.layoutParams
                // Spacers are half the view wide, so the first and last frames can scroll to the
                // middle.
                lp.width = emptyWidth
                lp.height = itemWidth
                EmptyHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imageItem = items[position]
            // Spacers need no binding.
            if (holder is ThumbHolder) {
                // The key includes the time, so frames of one video at different timestamps are
                // cached separately.
                val key = imageItem.uri.toString() + "_" + imageItem.time
                Glide.with(holder.thumbImage)
                    .load(imageItem.uri)
                    .apply(RequestOptions.frameOf(imageItem.time * 1000))
                    .signature(ObjectKey(key))
                    .placeholder(ColorDrawable(Color.parseColor("#474747")))
                    .into(holder.thumbImage)

            }
        }

        override fun getItemCount(): Int {
            return items.size
        }


        class ThumbHolder(itemView: View, width: Int) : RecyclerView.ViewHolder(itemView) {
            val thumbImage: AppCompatImageView = itemView.findViewById(R.id.video_thumb)

            init {
                val lp = thumbImage.layoutParams
                // With a zero width the layout file's own size is kept. Otherwise the cell becomes
                // a width × width square.
                if (width > 0) {
                    lp.width = width
                    lp.height = width
                    thumbImage.layoutParams = lp
                }
            }
        }

        class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
