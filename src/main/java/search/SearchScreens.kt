/*
 * Shows search results three ways: an adapter for the list of result covers, a four-column
 * thumbnail grid that redraws whenever the shared holder gets a new list, and an album screen that
 * loads the result the gallery view model holds as selected. Each screen reads whatever value was
 * last set there.
 */
package search

import album.child.AlbumChildFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.model.SearchResultItem
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.AlbumClickListener
import timelocation.CoverListAdapter

/** The first media found for the search text, shown under the result list. */
object SearchDataHolder {
    /**
     * One holder for the whole process, so a list set here is still seen by a grid created later.
     */
    @JvmField
    val mediaItems: MutableLiveData<List<MediaItem>>? = MutableLiveData()
}

/** The search results (a place, a label, a name...): cover, title and count; a tap tells the listener. */
class SearchResultAdapter(inflater: LayoutInflater, items: List<SearchResultItem>, listener: AlbumClickListener) :
    CoverListAdapter<SearchResultItem>(inflater, items, listener, { Triple(it.mMediaList.firstOrNull(), it.mTitle, it.mCount) })

/** The thumbnails of [SearchDataHolder.mediaItems]. */
class SearchResultListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(inflater.context, 4) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as RecyclerView
        // Observed with the view's lifecycle, so updates stop when the view goes; each new list
        // swaps in a fresh adapter bound to it.
        SearchDataHolder.mediaItems?.observe(viewLifecycleOwner) { items ->
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    ImageView(parent.context).apply {
                        // Height is a quarter of the parent's width, which matches the four
                        // columns and makes square cells; a parent of width zero gives zero-height
                        // cells.
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width / 4)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Glide ties the load to the cell's view, so a recycled cell drops its earlier
                    // request.
                    Glide.with(holder.itemView).load(items[position].mediaUri()).into(holder.itemView as ImageView)
                }

                override fun getItemCount() = items.size
            }
        }
    }
}

/** The media of the search result chosen, as an album. */
class DetailFragment : AlbumChildFragment() {
    override fun onViewReady(view: View) {
        super.onViewReady(view)
        // Empty title when no result is selected.
        titleView.text = galleryViewModel.selectedSearchResult.value?.mTitle
    }

    override fun refreshMedia() {
        // Does nothing when no result is selected; otherwise the view model reloads that result's
        // media.
        galleryViewModel.selectedSearchResult.value?.let { galleryViewModel.loadSearchResultDetail(it) }
    }
}
