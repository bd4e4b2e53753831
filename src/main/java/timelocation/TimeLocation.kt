package timelocation

import album.child.AlbumChildFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import listener.AlbumClickListener

/** A list of moments (a year or a place): cover, title and count; a tap tells the listener. */
class TimeLocationAdapter(inflater: LayoutInflater, items: List<TimeLocationItem>, listener: AlbumClickListener) :
    CoverListAdapter<TimeLocationItem>(inflater, items, listener, { Triple(it.mediaList.firstOrNull(), it.title, it.count) })

/** A list of [items] as rows of a cover, a title and a count, each given by [row]; a tap tells [listener]. */
open class CoverListAdapter<T>(
    private val inflater: LayoutInflater,
    private val items: List<T>,
    private val listener: AlbumClickListener,
    private val row: (T) -> Triple<MediaItem?, String?, Int>
) : RecyclerView.Adapter<CoverListAdapter<T>.Holder>() {
    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.album_cover)
        val name: TextView = view.findViewById(R.id.album_name)
        val count: TextView = view.findViewById(R.id.album_count)

        init {
            view.setOnClickListener { listener.onItemClick(it, bindingAdapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.cgallery_item_album, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (cover, title, count) = row(items[position])
        holder.name.text = title
        holder.count.text = count.toString()
        cover?.let { Glide.with(holder.cover).load(it.mediaUri()).centerCrop().into(holder.cover) }
    }

    override fun getItemCount() = items.size
}

/** Takes the clicks on a screen's background, so they don't reach the screen below. */
class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}

/** A screen's toolbar back button: goes back as the system back does. */
class NavigationClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}

/** The media of the moment chosen in the time-and-place screens, as an album. */
class TimeLocationDetailFragment : AlbumChildFragment() {
    override fun onViewReady(view: View) {
        super.onViewReady(view)
        titleView.text = galleryViewModel.selectedTimeLocation.value?.title
    }

    override fun refreshMedia() {
        galleryViewModel.selectedTimeLocation.value?.let { galleryViewModel.loadTimeLocationDetail(it) }
    }
}
