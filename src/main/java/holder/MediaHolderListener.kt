package holder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What a grid cell of the gallery asks its list: how to load and show the item, whether it is
 * selected, and where its taps go. Members a list has no use for keep these defaults.
 */
interface MediaHolderListener {
    fun getRequestBuilder(): RequestBuilder<Drawable>
    fun inSelectMode(): Boolean
    fun isSelectMode() = inSelectMode()
    fun isSelected(position: Int): Boolean
    fun onImageClick(view: ImageView, position: Int)
    fun onZoomClick(view: ImageView, position: Int) {}
    fun isClickable(position: Int) = true
    fun onClick(view: View, position: Int) {}
    fun onItemLongClick(view: View, position: Int) {}
    fun isPickerMode() = false
    fun onPositionChanged(position: Int) {}
    fun isLargeLayout() = false
    fun getSelectLimit() = -1
    fun currentSpanCount() = 0
    fun indexOfSelected(item: MediaItem) = -1
    fun getPlaceholder(): Drawable? = null
    /** 1 hides the check box even in select mode. */
    fun selectionType() = 0
    /** 2 fits the whole image into the cell; others crop. */
    fun displayMode() = 0
    fun showZoomIcon() = false
    fun isDurationHidden() = false
    fun showSmallIcon() = false

    /** Loads the item at the position into [imageView] itself, instead of the cell. */
    fun bindImage(imageView: ImageView, position: Int) {}
    fun onItemRemoved(position: Int) {}
    fun onBindSelection(view: View, position: Int) {}
    fun isMultiSelectEnabled() = getSelectLimit() != 1
    /** Whether the item may be picked at all (e.g. long enough for a clip slot). */
    fun isItemSelectable(position: Int) = true
    fun isSelectionAllowed() = true
    fun getSelectedDrawable(): Drawable? = null
}
