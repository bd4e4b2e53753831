/*
 * Shows search results for a text query: a list of matching result groups, plus a preview of up to
 * eight media items with a total count. The query arrives through setSearchText or restored state,
 * and performSearch asks the activity-scoped GalleryViewModel to load both result sets. The
 * fragment observes that view model's LiveData to refill the adapter, switch between the empty and
 * result layouts, and publish the preview to SearchDataHolder. Tapping a row or the more button
 * writes the chosen result to selectedSearchResult and then adds DetailFragment to the activity.
 * Event bus registration lasts from onViewCreated to onDestroyView, and memory updates rerun the
 * search.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import bus.EventBusUtil

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import event.MemoryUpdateEvent
import listener.AlbumClickListener
import app.gallery.model.SearchResultItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import search.DetailFragment
import timelocation.NoOpClickListener as EmptyClickListener
import search.SearchDataHolder
import search.SearchResultAdapter
import search.SearchResultListFragment

class SearchResultFragment : Fragment(), View.OnClickListener {
    private lateinit var mNoPhotosLayout: RelativeLayout
    private lateinit var mHasResultLayout: ViewGroup
    private lateinit var mTvSearchCount: AppCompatTextView
    /**
     * Latest media search result, kept so the more button can open it; it is null until the first
     * emission, or after a null emission.
     */
    private var selectedMediaSet: SearchResultItem? = null
    private val galleryViewModel: GalleryViewModel by activityViewModels()

    /**
     * While this is empty no search is issued; it is saved under key-search-text so a recreated
     * fragment can reload the same query.
     */
    private var searchText: String = ""
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private val searchResults = ArrayList<SearchResultItem>()

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key-search-text", searchText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val bundleSearchText = savedInstanceState.getString("key-search-text", "")
            setSearchText(bundleSearchText)
        }

        // Paired with the unregister in onDestroyView, so events are handled only while the view
        // exists.
        EventBusUtil.register(this)

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_search_result)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
        }

        val clickListener: AlbumClickListener = object : AlbumClickListener {
            override fun onItemClick(child: View, position: Int) {
                // The bounds check keeps a stale position from indexing past the current list.
                if (position >= 0 && position < searchResults.size) {
                    galleryViewModel.selectedSearchResult.value = searchResults[position]
                    openSearchDetail()
                }
            }

            override fun onItemLongClick(position: Int) {
            }
        }

        val adapter = SearchResultAdapter(layoutInflater, searchResults, clickListener)

        recyclerView.adapter = adapter

        // Each emission replaces the whole list; an empty list shows the no-photos layout and
        // hides the results layout.
        galleryViewModel.searchResultList.observe(viewLifecycleOwner) {
            searchResults.clear()
            searchResults.addAll(it)
            adapter.notifyDataSetChanged()
            val isEmpty = it.isEmpty()
            mNoPhotosLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
            mHasResultLayout.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

        galleryViewModel.mediaSearchResult.observe(viewLifecycleOwner) { imageResultSet ->
            selectedMediaSet = imageResultSet
            // A null result still clears selectedMediaSet, but leaves the preview and count as
            // they were.
            imageResultSet ?: return@observe

            // Only the first 8 items are previewed
            val mediaItems: List<MediaItem> = imageResultSet.mediaList
            val list = ArrayList<MediaItem>()
            // For example, 12 items give the first 8 and 5 items give all 5; copying into a new
            // ArrayList hands the holder a list that is not a subList view of the source.
            val items =
                if (mediaItems.size > 8) mediaItems.subList(0, 8) else mediaItems
            list.addAll(items)
            SearchDataHolder.mediaItems!!.value = list
            mTvSearchCount.text =
                String.format(getString(R.string.search_item_count), imageResultSet.count)
        }
        // Runs after both observers are attached, so the loaded values reach this view.
        performSearch()

        // Only on first creation; after recreation the child fragment manager restores the
        // existing list fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                val searchResultListFragment = SearchResultListFragment()
                searchResultListFragment.arguments = arguments
                searchResultListFragment.also {
                    val tag: String? = null
                    add(R.id.item_search_result_container, it, tag)
                }
            }
        }
    }

    private fun performSearch() {
        // With an empty query neither load runs, and the previous results stay displayed.
        if (!TextUtils.isEmpty(searchText)) {
            galleryViewModel.loadSearchResults(searchText)
            galleryViewModel.loadMediaSearchResult(searchText)
        }
    }

    fun setSearchText(text: String) {
        searchText = text
        // Before the fragment is added, only the text is stored; onViewCreated later runs the
        // search.
        if (isAdded) {
            performSearch()
        }
    }

    private fun openSearchDetail() {
        val activity = this.activity
        // The detail screen opens only when the host is an AppCompatActivity; otherwise the click
        // does nothing.
        if (activity != null && activity is AppCompatActivity) {
            val detailFragment = DetailFragment()
            detailFragment.arguments = arguments

            activity.addFragmentInActivity(
                detailFragment,
                R.id.child_fragment_container,
                DetailFragment::class.simpleName
            )
        }
    }

    companion object {
        const val DEFAULT_SEARCH_FLAG = 0
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Does nothing until a media result has arrived, because selectedMediaSet is still
            // null.
            R.id.btn_more -> {
                selectedMediaSet?.let {
                    galleryViewModel.selectedSearchResult.value = it
                    openSearchDetail()
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so performSearch reaches the view model from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(memoryUpdateEvent: MemoryUpdateEvent) {
        performSearch()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_search_result, container, false).apply {
        setOnClickListener(EmptyClickListener())
        findViewById<View>(R.id.btn_more)!!.setOnClickListener(this@SearchResultFragment)
        mNoPhotosLayout = findViewById(R.id.cgallery_no_photos_layout)
        mHasResultLayout = findViewById(R.id.search_has_result_layout)
        mTvSearchCount = findViewById(R.id.tv_result_count)
        findViewById<TextView>(R.id.btn_more)!!.setOnClickListener(this@SearchResultFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }
}
