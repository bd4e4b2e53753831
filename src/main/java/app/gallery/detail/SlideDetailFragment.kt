/*
 * Configures the shared gallery detail screen with the common layout and bottom menus, keeps the
 * inherited toolbar menu and turns off the gift switch. Starting a slide show first shows a
 * SlideShowDialog with this fragment as its listener. Its onStartSlideShow callback builds a
 * SlideShowController over the pager and mediaList and only then calls the base startSlideShow.
 */
package app.gallery.detail

import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import slideshow.SlideShowController
import slideshow.SlideShowSettings

class SlideDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {

    // Shows the slide show options first; the show itself starts in onStartSlideShow.
    override fun startSlideShow() {
       context?.let {
            SlideShowDialog(it).apply {
                listener = this@SlideDetailFragment
            }.also { slide ->
                if (!slide.dialog.isShowing) slide.dialog.show()
            }
       }
    }

    override fun onStartSlideShow(settings: SlideShowSettings?) {
        val slideShowTexts = SlideShowSettings.load(viewPager().context)
        slideControl = SlideShowController(slideShowTexts, viewPager(), mediaList, slideShowCallback)
        super.startSlideShow()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_lib_media_detail


    /**
     * Videos get the video menu, and every other MediaItem gets the image menu.
     */
    override fun getMenuResId(mediaItem: MediaItem): Int {
        if (mediaItem is VideoItem) return R.menu.menu_detail_bottom_more_video_no_private

        return R.menu.menu_detail_bottom_more_image_no_private
    }


    override fun isGiftSwitchEnabled(): Boolean = false

}
