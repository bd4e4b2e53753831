/*
 * Configures the shared gallery detail screen for the file manager entry point, with its own
 * toolbar menu and the common detail layout. A slide show starts in two steps. startSlideShow
 * shows a SlideShowDialog with this fragment as its listener, and onStartSlideShow builds a
 * SlideShowController from reloaded settings, the pager and mediaList before calling the base
 * startSlideShow. Drag labelling, the gift switch and swipe-back are all turned off.
 */
package app.gallery.detail

import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import slideshow.SlideShowController
import slideshow.SlideShowSettings

class FileManagerDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {

    companion object {
        const val INITIAL_POSITION = 0
    }

    // Shows the slide show options first; the show itself starts in onStartSlideShow.
    override fun startSlideShow() {
       context?.let {
            SlideShowDialog(it).apply {
                listener = this@FileManagerDetailFragment
            }.also { slide ->
                if (!slide.dialog.isShowing) slide.dialog.show()
            }
       }
    }

    /**
     * The settings argument is not used; SlideShowSettings are loaded again from the pager's
     * context.
     */
    override fun onStartSlideShow(settings: SlideShowSettings?) {
        val slideShowTexts = SlideShowSettings.load(viewPager().context)
        slideControl = SlideShowController(slideShowTexts, viewPager(), mediaList, slideShowCallback)
        super.startSlideShow()
    }

    override fun getToolbarMenuResId(): Int {
        return R.menu.menu_lib_file_manager_detail_toolbar
    }



    override fun getLayoutResId(): Int = R.layout.fragment_lib_media_detail


    override fun getMenuResId(mediaItem: MediaItem): Int {
        if (mediaItem is VideoItem) return R.menu.menu_detail_bottom_more_video_no_private

        return R.menu.menu_detail_bottom_more_image_no_private
    }

    override fun shouldDragAddLabel(): Boolean = false

    override fun isGiftSwitchEnabled(): Boolean = false

    override fun canSwipeBack(): Boolean = false
}
