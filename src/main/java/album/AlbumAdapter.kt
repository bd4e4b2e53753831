/*
 * Shows album rows (cover, display name, media count) from a private copy of the list, which
 * setAlbums or its alias setItems replaces whole. Clicks and long clicks report the adapter
 * position to listener. If that listener is also an AlbumItemCallback, it decides which rows
 * appear activated.
 */
package album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import callback.AlbumItemCallback
import listener.AlbumClickListener

/** A list of albums (cover, name, count); a tap tells [listener]. */
class AlbumAdapter(private val inflater: LayoutInflater, private val listener: AlbumClickListener) :
    RecyclerView.Adapter<AlbumAdapter.Holder>() {
    private val albums = ArrayList<AlbumItem>()

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.album_cover)
        val name: TextView = view.findViewById(R.id.album_name)
        val count: TextView = view.findViewById(R.id.album_count)

        init {
            // adapterPosition is read when tapped and may be NO_POSITION (-1) during a removal;
            // getAlbum returns null for it.
            view.setOnClickListener { listener.onItemClick(it, adapterPosition) }
            // Returning true consumes the long press, so no click follows it.
            view.setOnLongClickListener { listener.onItemLongClick(adapterPosition); true }
        }
    }

    fun setAlbums(list: List<AlbumItem>) {
        albums.clear()
        // Copying the entries means later changes to the caller's list don't reach the rows until
        // it is set again.
        albums.addAll(list)
        notifyDataSetChanged()
    }

    fun setItems(list: List<AlbumItem>) = setAlbums(list)

    /** Null for a position outside the list. */
    fun getAlbum(position: Int): AlbumItem? = albums.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.cgallery_item_album, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val album = albums[position]
        holder.name.text = album.getDisplayName(holder.itemView.context)
        // A listener that is not an AlbumItemCallback leaves every row unactivated.
        holder.itemView.isActivated = (listener as? AlbumItemCallback)?.isItemSelected(album) == true
        holder.count.text = album.count.toString()
        // With no cover, any pending Glide load is cleared and the image is emptied, so a recycled
        // holder never keeps another album's cover.
        album.cover?.let { Glide.with(holder.cover).load(it.mediaUri()).centerCrop().into(holder.cover) }
            ?: run {
                Glide.with(holder.cover).clear(holder.cover)
                holder.cover.setImageDrawable(null)
            }
    }

    override fun getItemCount() = albums.size
}
