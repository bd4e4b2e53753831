/*
 * Base RecyclerView cell for a media grid item. It loads the thumbnail with a Glide request
 * builder taken from the listener, tracks whether that load has finished, and mirrors the
 * listener's selection, favorite and zoom state into its overlay views. bind resets the load flag,
 * starts the image request and then refreshes selection and the zoom icon.
 */
package photos.holders

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.GlideException
import com.fenvaro.photos.gallery.data.bean.MediaItem
import collage.collagemaker.photoeditor.R
import holder.MediaHolderListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

abstract class MediaHolder(view: View, mediaHoldListener: MediaHolderListener) : RecyclerView.ViewHolder(view) {
    /**
     * Set false at each bind and true by either Glide callback; it gates the click listener so
     * that taps on a still-loading image are ignored.
     */
    var imageLoaded = false
    val listener = mediaHoldListener
    val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    val selectOverlay: View = itemView.findViewById(R.id.select_overlay)
    val favoriteView: ImageView = itemView.findViewById(R.id.iv_favorite)
    val selectBox: ImageView = itemView.findViewById(R.id.cb_select)
    val zoomIcon: AppCompatImageView = itemView.findViewById(R.id.cgallery_zoom_icon)

    /**
     * Taken once per holder and reused for every load, including the fixed favorite and zoom icons
     * set in init.
     */
    val requestBuilder: RequestBuilder<Drawable> = mediaHoldListener.getRequestBuilder()

    val imageLoadListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            imageLoaded = true
            // Returning false lets Glide go on to set the error or placeholder drawable on the
            // target as usual.
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            imageLoaded = true
            // Returning false leaves it to Glide to put the loaded drawable into the ImageView.
            return false
        }
    }

    init {
        // The image and zoom taps reach the listener only once the image has loaded (or failed).
        val clickListener = View.OnClickListener { v ->
            if (imageLoaded) {
                when (v.id) {
                    R.id.iv_image -> listener.onImageClick(imageView, adapterPosition)
                    R.id.cgallery_zoom_icon -> listener.onZoomClick(imageView, adapterPosition)
                }
            }
        }
        zoomIcon.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        // Long presses go to ItemLongClickListener and are not gated by imageLoaded.
        imageView.setOnLongClickListener(ItemLongClickListener(this))
        requestBuilder.load(R.drawable.cgallery_ic_favorite).into(favoriteView)
        requestBuilder.load(R.drawable.ic_select_pvw).into(zoomIcon)
        selectBox.setImageResource(R.drawable.cgallery_checkbox_btn)
    }

    /**
     * Shows the checkbox and overlay according to the listener's select mode and per-position
     * selection, and hides both outside select mode.
     */
    open fun updateSelection(data: MediaItem) {
        if (listener.inSelectMode()) {
            // With selectionType 1 the checkbox is never made visible here, yet selected items
            // still get the overlay.
            if (selectBox.visibility != View.VISIBLE && listener.selectionType() != 1) {
                selectBox.visibility = View.VISIBLE
            }

            // Selection is looked up by adapterPosition, so it reflects where the holder sits at
            // bind time.
            if (listener.isSelected(adapterPosition)) {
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
        itemView.tag = data.id
        imageLoaded = false

        // The favorite badge shows only for items that are favorite and neither recycled nor
        // private.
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
        val placeholder = listener.getPlaceholder()

        // Display mode 2 fits the whole image and caps the decode size at half the screen; any
        // other mode center-crops without an explicit size.
        if (displayMode == 2) {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            val builder = requestBuilder.load(data.mediaUri()).dontAnimate()

            // Calculate target width
            val screenHeightWidth = (Resources.getSystem().displayMetrics.heightPixels).coerceAtMost(Resources.getSystem().displayMetrics.widthPixels)
            val targetWidth = screenHeightWidth / 2

            // Calculate target height
            val screenHeightHeight = ((Resources.getSystem().displayMetrics.heightPixels).coerceAtLeast(Resources.getSystem().displayMetrics.widthPixels))
            val targetHeight = screenHeightHeight / 2

            builder.override(targetWidth, targetHeight)
                .listener(imageLoadListener)
                .placeholder(placeholder)
                .priority(Priority.IMMEDIATE)
                .into(imageView)

        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            requestBuilder.load(data.mediaUri()).dontAnimate()
                .placeholder(placeholder)
                .priority(Priority.IMMEDIATE)
                .listener(imageLoadListener)
                .into(imageView)
        }

        // Runs after the load starts, so the selection and zoom icon reflect the listener's state
        // for this position on every bind.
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
