package photos.holders

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.detail2.ButtonClickListener
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.GlideException
import com.fenvaro.photos.gallery.data.bean.MediaItem
import collage.collagemaker.photoeditor.R
import holder.MediaHolderListener
import q4.e_2

/**
 * Base grid cell. It loads the thumbnail and keeps the favorite, selection and zoom views in step
 * with the listener on each bind.
 */
abstract class MediaHolder(view: View, mediaHoldListener: MediaHolderListener) : RecyclerView.ViewHolder(view) {
    var imageLoaded = false
    val listener = mediaHoldListener
    val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    val selectOverlay: View = itemView.findViewById(R.id.select_overlay)
    val favoriteView: ImageView = itemView.findViewById(R.id.iv_favorite)
    val selectBox: ImageView = itemView.findViewById(R.id.cb_select)
    val zoomIcon: AppCompatImageView = itemView.findViewById(R.id.cgallery_zoom_icon)

    val requestBuilder: RequestBuilder<Drawable> = mediaHoldListener.requestBuilder()

    /**
     * Both overrides set the flag, so it shows that one of these callbacks ran, not which one.
     */
    val imageLoadListener = object : e_2<Drawable>() {
        override fun h(e: GlideException?) {
            imageLoaded = true
        }

        override fun l(resource: Drawable?, isFirst: Boolean) {
            imageLoaded = true
        }
    }

    init {
        val clickListener = ButtonClickListener(this, 1)
        zoomIcon.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        imageView.setOnLongClickListener(ItemLongClickListener(this))
        requestBuilder.W(2131231409).into(favoriteView)
        requestBuilder.W(R.drawable.ic_select_pvw).into(zoomIcon)
        selectBox.setImageResource(R.drawable.cgallery_checkbox_btn)
    }

    open fun updateSelection(data: MediaItem) {
        if (listener.isSelectMode()) {
            // The box is never shown while selectionType() is 1. It is also not hidden here if it
            // is already visible.
            if (selectBox.visibility != View.VISIBLE && listener.selectionType() != 1) {
                selectBox.visibility = View.VISIBLE
            }

            // The overlay and the box follow the same selected state.
            if (listener.isSelected(e())) {
                if (!selectBox.isSelected) {
                    selectBox.isSelected = true
                }
                if (selectOverlay.visibility != View.VISIBLE) {
                    selectOverlay.visibility = View.VISIBLE
                }
            } else {
                if (selectBox.isSelected) {
                    selectBox.isSelected = false
                }
                if (selectOverlay.visibility == View.VISIBLE) {
                    selectOverlay.visibility = View.GONE
                }
            }
        } else {
            if (selectBox.visibility == View.VISIBLE) {
                selectBox.visibility = View.GONE
            }
            if (selectOverlay.visibility == View.VISIBLE) {
                selectOverlay.visibility = View.GONE
            }
        }
    }

    open fun bind(data: MediaItem) {
        // The tag and transitionName both come from the item id, so each cell can be matched to
        // its item by id.
        itemView.tag = data.id

        // The favorite mark is hidden for recycled or private items even when isFavorite is set.
        if (data.isFavorite && !data.isRecycled && !data.isPrivate) {
            if (favoriteView.visibility != View.VISIBLE) {
                favoriteView.visibility = View.VISIBLE
            }
        } else {
            if (favoriteView.visibility == View.VISIBLE) {
                favoriteView.visibility = View.GONE
            }
        }

        val displayMode = listener.displayMode()
        imageView.transitionName = data.id.toString()
        val placeholder = listener.placeholderDrawable()

        // Mode 2 fits the whole image and caps the decode size. Other modes crop to fill and use
        // no override.
        if (displayMode == 2) {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            val builder = requestBuilder.V(data.mediaUri()).o() as RequestBuilder<Drawable>

            // Calculate target width
            val screenHeightWidth = (Resources.getSystem().displayMetrics.heightPixels).coerceAtMost(Resources.getSystem().displayMetrics.widthPixels)
            // The target is half the short side by half the long side, whatever the orientation.
            // For example, a 1080x2400 display gives 540x1200.
            val targetWidth = screenHeightWidth / 2

            // Calculate target height
            val screenHeightHeight = ((Resources.getSystem().displayMetrics.heightPixels).coerceAtLeast(Resources.getSystem().displayMetrics.widthPixels))
            val targetHeight = screenHeightHeight / 2

            builder.override(targetWidth, targetHeight)
                .T(imageLoadListener)
                .m(placeholder)
                .priority(Priority.IMMEDIATE)
                .into(imageView)

        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            requestBuilder.V(data.mediaUri()).o()
                .m(placeholder)
                .priority(Priority.IMMEDIATE)
                .T(imageLoadListener)
                .into(imageView)
        }

        // Selection and zoom state are refreshed on every bind, after the image request has
        // started.
        updateSelection(data)
        updateZoomIcon()
    }

    open fun updateZoomIcon() {
        if (listener.showZoomIcon()) {
            if (zoomIcon.visibility != View.VISIBLE) {
                zoomIcon.visibility = View.VISIBLE
            }
        } else {
            if (zoomIcon.visibility == View.VISIBLE) {
                zoomIcon.visibility = View.GONE
            }
        }
    }
}
