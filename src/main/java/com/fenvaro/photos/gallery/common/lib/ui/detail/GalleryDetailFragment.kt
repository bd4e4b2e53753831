/*
 * Adds menu choice, deletion, extra menu actions and the move-to-private flow to the base detail
 * fragment. When a password is already stored, a move to private goes straight to DetailViewModel.
 * Otherwise the fragment shows an embedded PIN fragment in detail_private_container and watches
 * the activity's fragments. Either a verified PIN or the PIN fragment's destruction restores the
 * system bars and unregisters that watcher. On Android R and later, a delete waits for a
 * confirmation result with request code 5 before the view model is told.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.pinview.fragment.PinFragment as AiCutout2DialogFragment
import app.gallery.util.setAsWallpaper
import common.AndroidVersionChecker
import app.imageload.AppConfig
import app.gallery.util.requestDelete
import pin.PrivateCallback
import app.prefs.PrefsManager

open class GalleryDetailFragment : BaseGalleryDetailFragment() {
    /**
     * Assigned in onViewCreated, so it must not be touched before then. It is visible only while
     * the PIN fragment is on screen.
     */
    protected lateinit var privateContainer: FrameLayout

    /**
     * A private item gets the private menu whatever its type. Otherwise a VideoItem gets the video
     * menu and any other item gets the image menu.
     */
    override fun getMenuResId(item: MediaItem): Int {
        return if (item.isPrivate) {
            R.menu.menu_detail_bottom_more_private
        } else {
            if (item is VideoItem) {
                R.menu.menu_detail_bottom_more_video
            } else {
                R.menu.menu_detail_bottom_more_image
            }
        }
    }

    override fun moveToPrivate(item: MediaItem) {
        val ctx = activity ?: return
        val prefs = PrefsManager.getInstance(ctx.applicationContext)
        val key = prefs.encryptedPrefs.getString("key_prefs_private_password", null)
        // With a saved password only the current item is moved, and right away. Without one, the
        // move waits for onPasswordVerified.
        if (key != null) {
            getCurrentItem()?.let { v ->
                getDetailViewModel().moveToPrivate(privateTarget, listOf(v))
            }
        } else {
            privateContainer.isVisible = true
            val privatePinViewDialogFragment = AiCutout2DialogFragment().apply {
                isEmbedded = true
                pinCallback = privateCallback
            }
            if (ctx is AppCompatActivity) {
                ctx.addFragmentInActivity(
                    privatePinViewDialogFragment,
                    R.id.detail_private_container,
                    AiCutout2DialogFragment::class.simpleName
                )
            }
            // With recursive set to false, only fragments added directly to the activity's manager
            // are watched, which is where the PIN fragment was just added.
            if (ctx is GalleryDetailActivity) {
                ctx.applySystemBarStyle(ctx.applyTheme())
                ctx.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, false)
            }
        }
    }

    override fun onItemsSelected(items: List<MediaItem>) {
        // From Android R the items are kept in selectedItems so that onActivityResult can confirm
        // exactly these items after the system prompt. Earlier versions delete at once.
        if (AndroidVersionChecker.isAtLeastR()) {
            selectedItems.clear()
            selectedItems.addAll(items)
            requestDelete(this, selectedItems, 5)
        } else {
            getDetailViewModel().deleteItems(items)
        }
    }

    override fun onOtherMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.cgallery_detail_action_slideShow -> {
                startSlideShow()
            }
            R.id.cgallery_detail_action_print -> {
                getCurrentItem()?.let {
                    printItem(it)
                }
            }
            R.id.cgallery_detail_action_setAsWallpaper -> {
                getCurrentItem()?.let {
                    setAsWallpaper(it)
                }
            }
            R.id.cgallery_detail_action_copy2Album -> {
                getCurrentItem()?.let {
                    copyToAlbum(it)
                }
            }
            R.id.cgallery_detail_action_move2Album -> {
                getCurrentItem()?.let {
                    moveToAlbum(it)
                }
            }
        }
        // Returns true even for ids matched by no branch.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 5 is the request code passed to requestDelete in onItemsSelected.
            if (requestCode == 5) {
                getDetailViewModel().onDeleteConfirmed(selectedItems)
            }
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        privateContainer = view.findViewById(R.id.detail_private_container)
        // After recreation a PIN fragment may already be attached to the activity. The container
        // is shown again and the callback reattached so that the PIN fragment reports to this
        // fragment instance.
        activity?.supportFragmentManager?.let { m ->
            AppConfig.forEachFragment(m) {
                if (it is AiCutout2DialogFragment) {
                    privateContainer.isVisible = true
                    it.pinCallback = privateCallback
                }
            }
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_detail
    }

    /**
     * Resets the system bars when the PIN fragment is destroyed without verification.
     */
    private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f is AiCutout2DialogFragment) {
                resetPrivateState(this@GalleryDetailFragment)
            }
        }
    }

    /**
     * Runs the PIN fragment in non-change mode, with no host fragment and no close option.
     */
    private val privateCallback = object : PrivateCallback {
        override fun isChangeMode(): Boolean? {
            return false
        }

        override fun onPasswordVerified() {
            // The bars are restored and the container hidden before the move, so the screen is
            // back to normal whatever the view model then does.
            resetPrivateState(this@GalleryDetailFragment)
            privateContainer.isVisible = false
            getCurrentItem()?.let { v ->
                getDetailViewModel().moveToPrivate(privateTarget, listOf(v))
            }
        }

        override fun getHostFragment(): Fragment? {
            return null
        }

        override fun isCloseEnabled(): Boolean {
            return false
        }
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0

        /**
         * Shared by the verification path and the destruction path. The bar style is reapplied
         * only when the host is GalleryDetailActivity, but the callback is unregistered for any
         * activity.
         */
        private fun resetPrivateState(fragment: GalleryDetailFragment) {
            fragment.activity?.let { a ->
                if (a is GalleryDetailActivity) {
                    a.applySystemBarStyle(a.applyTheme(), Int.MAX_VALUE)
                }
                a.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragment.fragmentCallback)
            }
        }
    }
}
