/*
 * Hosts a two-page ViewPager2 with a photos page and an album page, both given this fragment's own
 * arguments, and tells an optional TabMediatorCallback when its view exists. While started, it
 * listens on the event bus. A select-mode event locks or unlocks swiping and records the mode. A
 * pager-enabled event changes swiping only when select mode is off, so the pager stays locked
 * during selection.
 */
package app.home

import bus.EventBusUtil

import adapter.HomePagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.album.LibCameraAlbumFragment
import event.SelectModeEvent
import event.ViewPagerEnabledEvent
import mediator.TabMediatorCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment as PhotosFragment2
import util.ViewPagerUtils

class CameraHomeFragment : Fragment() {
    companion object {
        val DEFAULT_TAB = 0
    }

    lateinit var viewPager: ViewPager2

    var readyCallback: TabMediatorCallback? = null

    lateinit var photosFragment: PhotosFragment2
    lateinit var albumFragment: LibCameraAlbumFragment

    private var selectMode = false

    override fun onStart() {
        super.onStart()
        // Registration runs from onStart to onStop, so events posted while the fragment is stopped
        // are not received.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtil.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewCreated runs after onCreateView, so viewPager and both child fragments are already
        // set when onReady fires.
        readyCallback?.onReady()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        viewPager.setUserInputEnabled(!event.selectMode)
        this.selectMode = event.selectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event : ViewPagerEnabledEvent) {
        // Example: when selectMode is true, an event with enabled=true is ignored and the pager
        // stays locked.
        if (!this.selectMode) {
            viewPager.setUserInputEnabled(event.enabled)
        }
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
        photosFragment = PhotosFragment2().apply { arguments = args }
        albumFragment = LibCameraAlbumFragment().apply {
            arguments = args
            // The album page in this host is created with ads turned off.
            showAds = false
        }

        val pagerAdapter = HomePagerAdapter(
            childFragmentManager, lifecycle,
            listOf(
                photosFragment, albumFragment
            )
        )
        // With a limit of 1 and only two pages, both child fragments stay created.
        viewPager.setOffscreenPageLimit(1)
        viewPager!!.setAdapter(pagerAdapter)
        return rootView
    }

}
