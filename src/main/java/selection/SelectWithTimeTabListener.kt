/*
 * Sets the fragment's mediaSelectType from the selected tab, then calls updateSelectListFragment;
 * reselect and unselect callbacks are empty.
 */
package selection

import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment
import com.google.android.material.tabs.TabLayout

class SelectWithTimeTabListener(val fragment: SelectWithTimeFragment) : TabLayout.OnTabSelectedListener{


    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is ignored, so neither the type nor the list changes.
        tab?.let{
            // 2 = photos, 4 = videos, 1 = all media
            fragment.mediaSelectType = when {
                // The tab id is compared with string resource ids, so a tab with no id set, or any
                // other id, selects 1, which means all media.
                it.id == R.string.cgallery_video_edit_picker_photo -> {
                    2
                }
                it.id == R.string.cgallery_video_edit_picker_video -> {
                    4
                }
                else -> {
                    1
                }
            }

            fragment.updateSelectListFragment()
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }
}
