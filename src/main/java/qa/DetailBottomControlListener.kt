/*
 * Gives each bottom-bar button a default body, so a screen overrides only the buttons its bar
 * offers.
 */
package qa

import android.view.View

/** The buttons of the gallery's bottom bars; a screen overrides those its bar offers. */
interface DetailBottomControlListener {
    fun onShareClick() {}
    fun onEditClick() {}
    /**
     * This and the forwarding forms below (onPreview, onRecoverClick, onFavoriteChanged) reach the
     * plain method, so overriding that one covers both names.
     */
    fun onEditClick(touchView: View) = onEditClick()
    fun onDeleteClick() {}
    fun onMoreClick(anchor: View) {}
    fun onMore() {}
    fun onAddClick() {}
    fun onCancelClick() {}
    fun onPreviewClick() {}
    fun onPreview() = onPreviewClick()
    fun onMove() {}
    fun onRestore() {}
    fun onRecoverClick() = onRestore()
    fun onDecryptClick() {}
    fun onFavoriteClick(favorite: Boolean) {}
    fun onFavoriteChanged(favorite: Boolean) = onFavoriteClick(favorite)
    fun onScreenFlipClick() {}
    fun onRotateClick() {}
    fun onSlideshowClick() {}
    fun onCollageClick() {}
    fun onStateChanged(isFullScreen: Boolean) {}
}
