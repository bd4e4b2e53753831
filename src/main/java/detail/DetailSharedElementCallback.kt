/*
 * Maps the shared-element transition to the image of the current item, found in the fragment's
 * RecyclerView by a tag equal to the media path. If that view or its transition name is missing,
 * the existing mapping is left as it is.
 */
package detail

import android.view.View
import android.widget.ImageView
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import androidx.core.app.SharedElementCallback

class DetailSharedElementCallback(val fragment: BaseDetailFragment) : SharedElementCallback() {

    /**
     * 获取当前显示的view
     */
    override fun onMapSharedElements(names: MutableList<String>,
                   sharedElements: MutableMap<String, View>) {
        if (!fragment.mediaList.isEmpty()) {
            if (fragment.mCurrentIndex < fragment.mediaList.size) {
                val recyclerView =
                    fragment.rvMediaList
                val itemView = recyclerView.findViewWithTag<View>(
                    (fragment.mediaList[fragment.mCurrentIndex] as MediaItem).path)
                val sharedView: ImageView? = itemView?.findViewById(R.id.iv_image)
                if (sharedView != null && sharedView.transitionName != null) {
                    sharedElements.clear()
                    names.clear()
                    names.add(sharedView.transitionName)
                    sharedElements[sharedView.transitionName] = sharedView
                }

                return
            }
        }

        // An empty list or an out-of-range index clears every shared element, so no view takes
        // part in the transition.
        sharedElements.clear()
        names.clear()

    }
}
