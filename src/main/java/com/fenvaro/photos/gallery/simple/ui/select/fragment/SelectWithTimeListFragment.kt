/*
 * Shows a media list for picking items, with time headers and fast scroll turned off. Videos
 * shorter than minVideoDuration and GIF images are filtered out of selection. The adapter gets a
 * SelectionCallback that hands most work to the parent's itemCallback. It adds its own
 * selectability rule and reads selection order from selectItems, a copy refreshed on each emission
 * of selectViewModel.selectItems. Tapping a thumbnail opens SelectDetailActivity with a
 * shared-element transition, passing the clicked item, the selection limit and the duration floor.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import app.gallery.adapter.MediaItemAdapter
import selectadapter.SelectMediaAdapter
import eb.SelectItem
import state.GalleryStateHolder
import holder.MediaHolderListener

class SelectWithTimeListFragment : SelectListFragment() {

    private val viewModel: BaseViewModel by activityViewModels()
    /**
     * Duration floor for selectable videos, also sent to the detail screen. With the default 0,
     * any video whose duration is 0 or more passes.
     */
    var minVideoDuration: Long = 0L
    /**
     * Local mirror of the view model's selection list, replaced wholesale on each emission and
     * read by indexOfSelected.
     */
    private val selectItems = ArrayList<SelectItem>()
    private val selectionCallback = SelectionCallback()


    override fun openDetailWithTransition(imageView: ImageView, absoluteAdapterPosition: Int) {
        activity?.let {
            val item = adapter.getItem(absoluteAdapterPosition)
            if (item is MediaItem) {

                // When more than one item may be picked, the current selection is stored in the
                // shared GalleryStateHolder before launching. A single-pick screen skips this
                // step.
                if (maxSelectCount != 1) {
                    GalleryStateHolder.instance.saveSelectedItems(selectedMediaItems)
                }
                val intent = Intent(it, SelectDetailActivity::class.java)
                publishSelectedItems(item)
                publishPosition(absoluteAdapterPosition)
                // Reuses the fragment's own arguments bundle when present, so its existing entries
                // travel with the intent alongside the keys added below. That bundle object is
                // itself changed by these puts.
                val bundle = arguments ?: Bundle()
                bundle.putParcelable("args-items", item)
                bundle.putString(
                    "args-from-fragment",
                    SelectWithTimeListFragment::class.simpleName
                )
                bundle.putInt("args-max-select-count", maxSelectCount)
                bundle.putLong("args-min-video-duration", minVideoDuration)
                intent.putExtras(bundle)
                // The thumbnail is paired with the item's id as its transition name for the
                // shared-element animation.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    it, androidx.core.util.Pair<View, String>(
                        imageView, item.id.toString()
                    )
                )
                startActivityForResult(intent, 1, options.toBundle())
            }
        }
    }

    override fun createRecyclerAdapter(): MediaItemAdapter {
        val layoutInflater = layoutInflater
        // When the adapter fires onSelectCallback, select mode is switched off in the
        // activity-scoped view model.
        return SelectMediaAdapter(
            layoutInflater,
            scaleListener,
            selectionCallback,
            itemClickListener,
            onSelectCallback = {
                viewModel.setSelectMode(false)
            }
        )
    }

    override fun isTimeHeaderEnabled(): Boolean = false

    override fun isFastScrollEnabled(): Boolean = false


    override fun observeMediaItems() {
        super.observeMediaItems()
        // Bound to viewLifecycleOwner so the observer stops with the fragment's view. Clearing
        // before adding keeps selectItems equal to the latest list, with no stale entries.
        selectViewModel.selectItems.observe(viewLifecycleOwner) {
            selectItems.clear()
            selectItems += it
        }
    }

    private inner class SelectionCallback : MediaHolderListener {


        override fun bindImage(imageView: ImageView, absoluteAdapterPosition: Int) {
            itemCallback.bindImage(imageView, absoluteAdapterPosition)
        }


        /**
         * The click is forwarded only if the item passes the selectability filter or is already
         * selected. An already-selected item that fails the filter still receives the click.
         */
        override fun onImageClick(itemView: ImageView, absoluteAdapterPosition: Int) {
            if (isSelectionAllowed() && (isItemSelectable(absoluteAdapterPosition) || isSelected(
                    absoluteAdapterPosition
                ))
            ) {
                itemCallback.onImageClick(itemView, absoluteAdapterPosition)
            }
        }

        override fun onItemRemoved(absoluteAdapterPosition: Int) = Unit

        override fun inSelectMode(): Boolean = itemCallback.inSelectMode()

        override fun getRequestBuilder(): RequestBuilder<Drawable> = itemCallback.getRequestBuilder()

        override fun onBindSelection(idView: View, absoluteAdapterPosition: Int) {
            if (isMultiSelectEnabled()) {
                itemCallback.onBindSelection(idView, absoluteAdapterPosition)
            }
        }

        override fun isMultiSelectEnabled(): Boolean {
            return true
        }

        // Videos shorter than the minimum duration and GIF images can't be selected.
        override fun isItemSelectable(absoluteAdapterPosition: Int): Boolean {
            val item = adapter.getItem(absoluteAdapterPosition)
            // A null item counts as selectable. With minVideoDuration 3000, a video of duration
            // 2000 is rejected and one of 3000 is accepted. An ImageItem with mime type image/gif
            // is always rejected.
            return item == null || ((item !is VideoItem || item.duration >= minVideoDuration) && (item !is ImageItem || !TextUtils.equals(
                item.mimeType,
                "image/gif"
            )))
        }

        override fun isSelected(absoluteAdapterPosition: Int): Boolean =
            itemCallback.isSelected(absoluteAdapterPosition)

        override fun isSelectionAllowed(): Boolean {
            return true
        }

        /**
         * Returns the position of the last SelectItem whose media id matches the given item, or -1
         * if none does. For example, if two entries share the id with positions 2 and 5, the
         * result is 5.
         */
        override fun indexOfSelected(item: MediaItem): Int {
            var position = 0
            selectItems.filter {
                it.mediaItem?.id == item.id
            }.also {
                position = if (it.isNotEmpty()) it.last().position else -1
            }
            return position
        }

        override fun getSelectedDrawable(): Drawable? = itemCallback.getSelectedDrawable()

        override fun getSelectLimit(): Int = maxSelectCount

        /**
         * Returns 0 when no layout manager is attached.
         */
        override fun currentSpanCount(): Int = layoutManager?.spanCount ?: 0

    }


    companion object {
        const val DEFAULT_POSITION = 0
    }

}
