/*
 * Configures the shared gallery detail screen for the camera entry point by supplying the layout,
 * the toolbar menu and the bottom menus, and splits starting a slide show into two steps.
 * startSlideShow only opens a SlideShowDialog with this fragment as its listener. The dialog's
 * onStartSlideShow callback then builds a SlideShowController over the current pager and mediaList
 * and calls the base startSlideShow. A toolbar action goes back to LibCameraHomeActivity, passes
 * the full-screen flag along and finishes the current activity.
 */
package app.gallery.detail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import slideshow.SlideShowController
import slideshow.SlideShowSettings

class CameraDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {

    companion object {
        const val INITIAL_POSITION = 0
    }

    // Shows the slide show options first; the show itself starts in onStartSlideShow.
    override fun startSlideShow() {
       context?.let {
            SlideShowDialog(it).apply {
                listener = this@CameraDetailFragment
            }.also { slide ->
                if (!slide.dialog.isShowing) slide.dialog.show()
            }
       }
    }

    /**
     * The settings passed in are ignored; the settings are loaded again from the pager's context,
     * and slideControl is assigned before the base startSlideShow is called.
     */
    override fun onStartSlideShow(settings: SlideShowSettings?) {
        val slideShowTexts = SlideShowSettings.load(viewPager().context)
        slideControl = SlideShowController(slideShowTexts, viewPager(), mediaList, slideShowCallback)
        super.startSlideShow()
    }

    override fun getToolbarMenuResId(): Int {
        return R.menu.menu_lib_camera_detail_toolbar
    }



    override fun getLayoutResId(): Int = R.layout.fragment_lib_media_detail


    /**
     * Videos get the video menu, and every other MediaItem falls through to the image menu.
     */
    override fun getMenuResId(mediaItem: MediaItem): Int {
        if (mediaItem is VideoItem) return R.menu.menu_detail_bottom_more_video_no_private

        return R.menu.menu_detail_bottom_more_image_no_private
    }


    override fun onOtherMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.cgallery_detail_action_main -> {
                // If the arguments or the key are missing, the flag is false, so home opens in
                // normal mode.
                val isFullScreen = arguments?.getBoolean("key-full-screen", false) ?: false
                activity?.let {
                    val intent = Intent(it, LibCameraHomeActivity::class.java)

                    intent.putExtras(Bundle().apply { putBoolean("key-full-screen", isFullScreen) })

                    it.startActivity(intent)
                    it.finish()
                }
                // The click counts as handled even when activity is null and nothing is launched.
                return true
            }
        }
        // Any other id is left for other handlers.
        return false
    }

    override fun shouldDragAddLabel(): Boolean = false

}
