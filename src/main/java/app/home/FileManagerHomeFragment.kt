/*
 * Builds the same two-page pager, but with the file-manager album page. It stores the selected
 * page in default preferences and restores it when the view is created. Event bus registration
 * runs from onViewCreated to onDestroyView, so events also arrive while the fragment is stopped.
 * No select mode is kept here, so every pager-enabled event is applied whatever the select mode.
 */
package app.home

import bus.EventBusUtil

import adapter.HomePagerAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.album.LibFileManagerHomeAlbumFragment
import event.SelectModeEvent
import event.ViewPagerEnabledEvent
import mediator.TabMediatorCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment as FileManagerPhotosFragment
import util.ViewPagerUtils

class FileManagerHomeFragment : Fragment() {
    companion object {
        val DEFAULT_TAB = 0
    }

    lateinit var viewPager: ViewPager2

    var readyCallback: TabMediatorCallback? = null

    lateinit var photosFragment: FileManagerPhotosFragment
    lateinit var albumFragment: LibFileManagerHomeAlbumFragment


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        readyCallback?.onReady()
        // onReady fires before registration, so events posted from inside that callback are not
        // received.
        EventBusUtil.register(this)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        Log.e("HomeALbum", "   ${event.selectMode}")
        viewPager.setUserInputEnabled(!event.selectMode)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event : ViewPagerEnabledEvent) {
        // Applied without checking select mode; whichever of the two event types arrives last
        // decides whether swiping is enabled.
        viewPager.setUserInputEnabled(event.enabled)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        viewPager = rootView.findViewById(R.id.pager)

        ViewPagerUtils.configure(viewPager!!)

        val args = arguments
        photosFragment = FileManagerPhotosFragment().apply { arguments = args }
        albumFragment = LibFileManagerHomeAlbumFragment().apply { arguments =
            args
        }

        val pagerAdapter = HomePagerAdapter(
            childFragmentManager, lifecycle,
            listOf(
                photosFragment, albumFragment
            )
        )
        viewPager.setOffscreenPageLimit(1)
        viewPager!!.setAdapter(pagerAdapter)

        // Restore the last selected page and keep saving it on change
        val pm = PrefsManager.getInstance(rootView.context)
        // This must come after setAdapter, because a pager with no adapter has no items to select.
        // The default is DEFAULT_TAB (0) on first run.
        viewPager.setCurrentItem(pm.defaultPrefs.getInt("key_prefs_simple_current_ui", DEFAULT_TAB))
        // Each later selection overwrites the saved index under the same key; for example, moving
        // to the album page stores 1.
        viewPager.registerOnPageChangeCallback(SavedPagePersister(pm))

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated, so a recreated view does not register twice.
        EventBusUtil.unregister(this)
    }

}
