/*
 * Shows two horizontal lists, one of time groups and one of location groups, taken from the
 * activity-scoped GalleryViewModel, and opens detail or "more" screens in the activity's
 * child_fragment_container. onCreateView inflates the layout and finds the two title rows.
 * onViewCreated then registers on the event bus, restores the more-button flag, binds each
 * RecyclerView to an adapter over a local list, and observes the matching LiveData before
 * requesting a load. Each update replaces that list, posts EmptyUpdateEvent, shows or hides the
 * title row and redraws the adapter. A MemoryUpdateEvent reloads both lists until onDestroyView
 * unregisters.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import bus.EventBusUtil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import decoration.SpacingItemDecoration
import event.MemoryUpdateEvent
import listener.AlbumClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timelocation.NoOpClickListener as GestureLayer
import timelocation.TimeLocationAdapter
import timelocation.TimeLocationDetailFragment
import event.EmptyUpdateEvent

class TimeLocationFragment : Fragment(), View.OnClickListener {
    /**
     * activityViewModels scopes the model to the host activity, so selectedTimeLocation written
     * here is shared with other fragments of that activity.
     */
    private val viewModelDelegate = activityViewModels<GalleryViewModel>()
    private val viewModel get() = viewModelDelegate.value

    /**
     * Both lists are handed to their adapters by reference and refilled in place by the observers,
     * so every change must be followed by notifyDataSetChanged.
     */
    private val timeItems = ArrayList<TimeLocationItem>()
    private val cityItems = ArrayList<TimeLocationItem>()

    private lateinit var mTimeTitle: RelativeLayout
    private lateinit var mLocationTitle: RelativeLayout

    /**
     * Defaults to true and is only overwritten from saved state in onViewCreated.
     */
    private var showMoreButton = true

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key that onViewCreated reads back.
        outState.putBoolean("key-time-location-show-more-btn", showMoreButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Registration is tied to the view's lifetime; the matching unregister is in
        // onDestroyView.
        EventBusUtil.register(this)

        // Saved state exists only on recreation; on first creation the default true is kept.
        if (null != savedInstanceState) {
            showMoreButton = savedInstanceState.getBoolean("key-time-location-show-more-btn", true)
        }

        val timeMore = view.findViewById<AppCompatTextView>(R.id.time_more)
        val locationMore = view.findViewById<AppCompatTextView>(R.id.location_more)
        // When false, the links are hidden and get no listener, so onClick is never reached
        // through them.
        if (showMoreButton) {
            timeMore.setOnClickListener(this)
            locationMore.setOnClickListener(this)
        } else {
            timeMore.visibility = View.GONE
            locationMore.visibility = View.GONE
        }

        val timeRv = view.findViewById<RecyclerView>(R.id.rv_time)
        timeRv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        timeRv.setHasFixedSize(true)
        timeRv.addItemDecoration(SpacingItemDecoration())
        val timeAdapter = TimeLocationAdapter(layoutInflater, timeItems, object : AlbumClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Ignores positions outside the list, such as -1 or an index left over after the
                // list shrank.
                if (position in 0 until timeItems.size) {
                    // The selection is stored before the detail fragment is added.
                    viewModel.selectedTimeLocation.value = timeItems[position]
                    TimeLocationFragment.openChildFragment(this@TimeLocationFragment)
                }
            }

            override fun onItemLongClick(position: Int) {}

        })

        timeRv.adapter = timeAdapter

        // The observer is attached first and loadTimeItems runs after it, so the loaded result
        // reaches this observer.
        viewModel.getTimeItemsLiveData().observe(viewLifecycleOwner) {
            timeItems.clear()
            timeItems.addAll(it)
            // Posted on every update, whether or not the list is empty.
            EventBus.getDefault().post(EmptyUpdateEvent())
            // Both branches redraw the adapter; they differ only in whether the title row is
            // shown.
            if (timeItems.isEmpty()) {
                mTimeTitle.visibility = View.GONE
                timeAdapter.notifyDataSetChanged()
            } else {
                mTimeTitle.visibility = View.VISIBLE
                timeAdapter.notifyDataSetChanged()
            }
        }.also {
            viewModel.loadTimeItems()
        }

        val locationRv = view.findViewById<RecyclerView>(R.id.rv_location)
        locationRv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        locationRv.setHasFixedSize(true)
        locationRv.addItemDecoration(SpacingItemDecoration())
        val locationAdapter = TimeLocationAdapter(layoutInflater, cityItems, object : AlbumClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (position in 0 until cityItems.size) {
                    viewModel.selectedTimeLocation.value = cityItems[position]
                    TimeLocationFragment.openChildFragment(this@TimeLocationFragment)
                }
            }

            override fun onItemLongClick(position: Int) {}

        })

        locationRv.adapter = locationAdapter

        // Same flow as the time list, driving cityItems, mLocationTitle and loadCityItems.
        viewModel.getCityItemsLiveData().observe(viewLifecycleOwner) {
            cityItems.clear()
            cityItems.addAll(it)
            EventBus.getDefault().post(EmptyUpdateEvent())
            if (cityItems.isEmpty()) {
                mLocationTitle.visibility = View.GONE
                locationAdapter.notifyDataSetChanged()
            } else {
                mLocationTitle.visibility = View.VISIBLE
                locationAdapter.notifyDataSetChanged()
            }
        }.also {
            viewModel.loadCityItems()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.time_more -> {
                if (activity is AppCompatActivity) {
                    val fragment = TimeLocationMoreFragment()
                    // Passes this fragment's own arguments on unchanged, with the type field
                    // choosing which list the new screen shows.
                    fragment.arguments = arguments
                    // 0 shows the time list
                    fragment.timeLocationType = 0
                    addFragmentInActivity(
                        activity as AppCompatActivity, fragment, R.id.child_fragment_container,
                        TimeLocationMoreFragment::class.simpleName
                    )
                }
            }
            R.id.location_more -> {
                if (activity is AppCompatActivity) {
                    val fragment = TimeLocationMoreFragment()
                    fragment.arguments = arguments
                    // 1 shows the location list
                    fragment.timeLocationType = 1
                    addFragmentInActivity(
                        activity as AppCompatActivity, fragment, R.id.child_fragment_container,
                        TimeLocationMoreFragment::class.simpleName
                    )
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_time_location, container, false)
        // Setting a click listener also makes the root clickable, so it consumes taps that would
        // otherwise reach views behind it.
        view.setOnClickListener(GestureLayer())

        // Assigned here, before onViewCreated, because the observers there read these lateinit
        // fields and would throw if they were unset.
        mTimeTitle = view.findViewById(R.id.tv_title_time_layout)
        mLocationTitle = view.findViewById(R.id.tv_title_location_layout)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }

    /**
     * Delivered on the main thread; reloading both lists sends fresh data through the two
     * observers set up in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        viewModel.loadCityItems()
        viewModel.loadTimeItems()
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Does nothing when the fragment has no AppCompatActivity, including when it is detached;
         * otherwise adds the detail fragment with this fragment's arguments, tagged by its class
         * name.
         */
        private fun openChildFragment(fragment: TimeLocationFragment) {
            if (fragment.activity is AppCompatActivity) {
                val viewerFragment = TimeLocationDetailFragment()
                viewerFragment.arguments = fragment.arguments
                addFragmentInActivity(
                    fragment.activity as AppCompatActivity, viewerFragment,
                    R.id.child_fragment_container,
                    TimeLocationDetailFragment::class.simpleName
                )
            }
        }
    }

}
