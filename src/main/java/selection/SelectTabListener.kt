/*
 * Turns the selected tab into the fragment's selectMediaType, then calls updateSelectListAlbum;
 * reselecting or unselecting a tab does nothing.
 */
package selection

import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment
import com.google.android.material.tabs.TabLayout

class SelectTabListener(val fragment: SelectFragment) : TabLayout.OnTabSelectedListener{


    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab leaves the type unchanged and triggers no refresh.
        tab?.let{
            // 2 = photos, 4 = videos, 1 = all media
            fragment.selectMediaType = when {
                // Tabs are matched by comparing tab.id with string resource ids, so a tab whose id
                // was never set to one of those values falls to 1.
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

            fragment.updateSelectListAlbum()
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }
}
