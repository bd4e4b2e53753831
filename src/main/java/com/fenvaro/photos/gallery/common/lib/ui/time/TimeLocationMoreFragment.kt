/*
 * Shows a grid of time or location albums for the type held in timeLocationType, filled from the
 * activity-scoped GalleryViewModel. onViewCreated restores the type, registers on the event bus,
 * sets up the toolbar and gift menu, and builds the grid over a local list. A LiveData observer
 * refills that list before the first load is requested. A MemoryUpdateEvent reloads the same type,
 * and tapping an item stores it in the view model and then opens the detail fragment.
 * onDestroyView unregisters from the bus and removes the banner shown in portrait.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import bus.EventBusUtil

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import utils.AiViewUtils
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.promotion.ads.helper.AdsHelper
import decoration.TopMarginDecoration
import event.MemoryUpdateEvent
import gift.GiftUtils
import listener.AlbumClickListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import gift.GiftConfig as PromotionSwitch
import app.gallery.util.isLandscape
import timelocation.NavigationClickListener
import timelocation.NoOpClickListener
import timelocation.TimeLocationAdapter
import timelocation.TimeLocationDetailFragment

/**
 * 更多Time或Location相册
 */
class TimeLocationMoreFragment : Fragment() {

    /**
     * Public and mutable; after recreation the value saved in onSaveInstanceState replaces it in
     * onViewCreated, and it is passed to every loadTimeLocationItems call.
     */
    var timeLocationType: Int = DEFAULT_TIME_LOCATION_TYPE
    /**
     * Assigned in onViewCreated and read again in onDestroyView, so both depend on the view having
     * been created first.
     */
    private lateinit var mBannerAdLayout: FrameLayout
    private val galleryViewModel: GalleryViewModel by activityViewModels()
    /**
     * The adapter holds this same list, and the observer refills it in place, so new contents only
     * show after notifyDataSetChanged.
     */
    private val timeLocationItems = arrayListOf<TimeLocationItem>()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TIME_LOCATION_TYPE, timeLocationType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Read back only when saved state exists; the fallback equals the field's initial
            // value.
            timeLocationType = savedInstanceState.getInt(KEY_TIME_LOCATION_TYPE, DEFAULT_TIME_LOCATION_TYPE)
        }
        // Registered on every view creation and paired with the unregister call in onDestroyView.
        EventBusUtil.register(this)
        val toolbar = view.findViewById<Toolbar>(R.id.more_toolbar)
        toolbar.setNavigationOnClickListener(
            NavigationClickListener(this)
        )
        // Inflated without a parent; only the gift view inside it is used.
        val itemView = layoutInflater.inflate( R.layout.layout_toolbar_gift_item,null)
        val gift = itemView.findViewById<GiftSwitchView>(R.id.iv_gift_cover)
        lifecycle.addObserver(gift)
        val menuItem = toolbar.menu.findItem(R.id.menu_gift_switch)
        // The gift is bound to the menu item only when the promotion switch is on and the gift is
        // not hidden; otherwise it stays gone.
        if(PromotionSwitch.isEnabled() && !GiftUtils.isGiftHidden()){
            gift.visibility = View.VISIBLE
            GiftUtils.bindGiftMenu(activity,menuItem,gift)
        }else{
            gift.visibility = View.GONE
        }
        val moreList = view.findViewById<RecyclerView>(R.id.more_list)
        // Landscape uses 6 columns and portrait uses 3, so 12 albums fill 2 rows in landscape and
        // 4 in portrait.
        val layoutManager = if (view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(view.context, 6)
        } else {
            GridLayoutManager(view.context, 3)
        }
        moreList.layoutManager = layoutManager
        val adapter = TimeLocationAdapter(
            layoutInflater,
            timeLocationItems,
            object : AlbumClickListener {
                override fun onItemLongClick(position: Int) {
                    // empty
                }

                override fun onItemClick(view: View, position: Int) {
                    // Ignores positions outside the current list, which can happen while the list
                    // is being replaced.
                    if (position >= 0 && position < timeLocationItems.size) {
                        val timeLocationItem = timeLocationItems[position]
                        // The tapped item reaches the detail screen through the shared view model.
                        // The detail fragment gets this fragment's own arguments unchanged.
                        galleryViewModel.selectedTimeLocationItem.value = timeLocationItem
                        val fragmentActivity = activity
                        // If the host is not an AppCompatActivity, the tap does nothing.
                        if (fragmentActivity is AppCompatActivity) {
                            val detailFragment = TimeLocationDetailFragment()
                            detailFragment.arguments = arguments
                            fragmentActivity.addFragmentInActivity(
                                detailFragment,
                                R.id.child_fragment_container,
                                TimeLocationDetailFragment::class.simpleName
                            )
                        }
                    }
                }
            })
        moreList.setHasFixedSize(true)
        moreList.addItemDecoration(
            TopMarginDecoration(
                moreList.context,
                R.dimen.cgallery_time_margin_top
            )
        )
        moreList.adapter = adapter
        // Tied to the view lifecycle, so it stops with the view. Each emission replaces the whole
        // list, so 12 items followed by 8 leaves 8.
        galleryViewModel.timeLocationList.observe(viewLifecycleOwner) { items ->
            timeLocationItems.clear()
            timeLocationItems.addAll(items)
            adapter.notifyDataSetChanged()
        }
        // Requested after the observer is attached, so the loaded result reaches the adapter.
        galleryViewModel.loadTimeLocationItems(timeLocationType)


        mBannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner is shown only in portrait, and onDestroyView makes the same check before
        // removing it.
        if (!isLandscape(view.context)) {
            AiViewUtils.getApplication(mBannerAdLayout.context)?.let {
                AdsHelper.getInstance(it).showBannerAd(mBannerAdLayout.context, mBannerAdLayout)
            }
        }
    }

    /**
     * Delivered on the main thread; it reloads with the current type, and the observer redraws the
     * grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        galleryViewModel.loadTimeLocationItems(timeLocationType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_time_location_more, container, false)
        // A click listener makes the root clickable, so taps on empty areas are consumed here.
        view.setOnClickListener(
            NoOpClickListener()
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
        // Skipped when the fragment is already detached and has no context.
        context?.let {
            if (!isLandscape(it)) {
               AiViewUtils.getApplication(it)?.let {
                   AdsHelper.getInstance(it).removeBannerAd(mBannerAdLayout)
               }
            }
        }
    }

    companion object {
        const val DEFAULT_TIME_LOCATION_TYPE = 0

        /**
         * Key of Time Location Type
         */
        private const val KEY_TIME_LOCATION_TYPE = "key-time-location-type"
    }
}
