/*
 * Shows one media item in a detail pager. onCreate reads the item from its arguments.
 * onViewCreated loads the thumbnail with Glide into the image view, reports load results to a
 * MediaLoadListener, and reveals the video view for a video. The hosting screen then calls
 * loadFullImage, playVideo or pauseVideo. mCallback and dismissCallback are copied into the views
 * in onViewCreated, so values set after that don't reach them.
 */
package detail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.simple.widget.video.DetailVideoView
import qa.DetailCallback

/**
 * One page of a detail screen. The thumbnail shows at once in mImageView (the shared element);
 * loadFullImage then shows an image at full resolution, zoomable, and a video plays in mVideoView
 * when the detail screen starts it. A tap toggles full screen.
 */
class DetailPageFragment : Fragment() {
    lateinit var mMediaItem: MediaItem
    lateinit var mImageView: ImageView
    var mVideoView: DetailVideoView? = null
    var mVideoPaused = false
    var mVideoLoading = false
    var imageLoadFailed = false
    var mCallback: DetailCallback? = null
    var dismissCallback: DismissFrameLayout.DismissCallback? = null
    private var mFullImage: SubsamplingScaleImageView? = null

    val callback: DetailCallback? get() = mCallback
    val mediaItem: MediaItem get() = mMediaItem
    val videoView: DetailVideoView? get() = mVideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance puts the item under ARGS_ITEM; a page created without that argument throws
        // here.
        mMediaItem = requireArguments().getParcelable(ARGS_ITEM)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val item = mMediaItem
        (view as DismissFrameLayout).dismissCallback = dismissCallback
        // The view's tag is the item's path and the image view's transition name is the item's id,
        // so the shared element is matched by id.
        view.tag = item.path
        mImageView = view.findViewById(R.id.iv_image)
        mImageView.transitionName = item.id.toString()
        mFullImage = view.findViewById(R.id.detail_full_image)
        val listener = MediaLoadListener(this, item)
        // Both callbacks return false, so Glide still puts the drawable or its error into
        // mImageView; the listener only observes the result.
        Glide.with(this).load(item.mediaUri()).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                listener.onLoadFailed(e)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                listener.onResourceReady(resource, isFirstResource)
                return false
            }
        }).into(mImageView)
        // Only a video gets the video view; for anything else mVideoView stays null and playVideo
        // returns at once.
        if (item is VideoItem) {
            mVideoView = view.findViewById<DetailVideoView>(R.id.detail_video).also {
                it.visibility = View.VISIBLE
                it.callback = mCallback
            }
        }
        val toggle = View.OnClickListener { mCallback?.toggleFullScreen() }
        mImageView.setOnClickListener(toggle)
        mFullImage?.setOnClickListener(toggle)
    }

    /** Shows an image at full resolution in the zoomable view, once. */
    fun loadFullImage() {
        val full = mFullImage ?: return
        // Returns for anything but an image, after a failure recorded in imageLoadFailed, or once
        // the view already holds an image, so repeated calls don't reload it.
        if (mMediaItem !is ImageItem || imageLoadFailed || full.isImageLoaded) return
        full.setOnImageEventListener(DetailImageEventListener(this))
        full.setOnStateChangedListener(DetailScaleListener(this))
        full.visibility = View.VISIBLE
        full.setImage(ImageSource.uri(mMediaItem.mediaUri()))
    }

    fun playVideo() {
        val video = mVideoView ?: return
        mVideoPaused = false
        // The first call only sets the uri and opens the video. Later calls resume it and report
        // playback started.
        if (video.mVideoUri == null) {
            video.mVideoUri = mMediaItem.uri
            video.openVideo()
        } else {
            video.start()
            mCallback?.onPlaybackStarted()
        }
    }

    fun pauseVideo() {
        mVideoView?.pause()
        // The page is marked paused and reported as stopped even when it has no video view.
        mVideoPaused = true
        mCallback?.onPlaybackStopped()
    }

    companion object {
        private const val ARGS_ITEM = "args-page-item"

        /**
         * The item travels as a Parcelable in the arguments, so a page the fragment manager
         * recreates still finds it in onCreate.
         */
        fun newInstance(item: MediaItem) = DetailPageFragment().apply {
            arguments = Bundle().apply { putParcelable(ARGS_ITEM, item) }
        }
    }
}
