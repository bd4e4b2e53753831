/*
 * Extends the media grid adapter with three extra row kinds: date headers for a timeline, a header
 * showing counts with an optional search button, and an add-more tile. Each item class maps to a
 * view type number, createExtraViewHolder builds the matching holder, and onBindViewHolder fills
 * it; items of any other class go to the base adapter. Header checkboxes and buttons report back
 * through the listeners given to the constructor.
 */
package photos.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.MediaItemAdapter
import app.gallery.model.EmptyItem
import app.gallery.model.SizedMediaItem
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import diff.DifferListener
import holder.MediaHolderListener
import timeline.CheckDayListener
import timeline.PhotoListener

class TimelineAdapter(
    val layoutInflater2: LayoutInflater,
    mCheckDayListener: CheckDayListener,
    differListener: DifferListener,
    holderListener: MediaHolderListener,
    photoListener: PhotoListener,
    headerListener: () -> Unit
) : MediaItemAdapter(layoutInflater2, differListener, holderListener) {
    val checkDayListener: CheckDayListener = mCheckDayListener
    val holderListener2: MediaHolderListener = holderListener
    val photoListener: PhotoListener = photoListener
    val headerListener: () -> Unit = headerListener

    /**
     * The numbers 1, 2 and 19 must match the cases in createExtraViewHolder; other items keep the
     * base adapter's type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is TimeLineGroupItem -> 1
            is SizedMediaItem -> 2
            is EmptyItem -> 19
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A case applies only when the holder and the item both have the expected class; any
        // mismatch falls through to the base binding.
        when {
            holder is TitleHolder && item is TimeLineGroupItem -> {
                // timeLineType 0 shows the year title and 1 shows the month title; any other value
                // is a day, shown as today, yesterday or its day title.
                when (item.timeLineType) {
                    0 -> holder.titleView.setText(item.yearTitle)
                    1 -> holder.titleView.setText(item.monthTitle)
                    else -> if (item.isToday) {
                        holder.titleView.setText(R.string.fenvaro_browser_event_today)
                    } else if (item.isYesterday) {
                        holder.titleView.setText(R.string.fenvaro_browser_time_yesterday)
                    } else {
                        holder.titleView.setText(item.dayTitle)
                    }
                }
                // In select mode the header checkbox shows whether checkDayListener counts that
                // day as checked; outside select mode it is hidden.
                if (holderListener2.isSelectMode()) {
                    holder.checkBox.isSelected = checkDayListener.isDayChecked(item)
                    holder.checkBox.visibility = View.VISIBLE
                } else {
                    holder.checkBox.visibility = View.GONE
                }
            }

            holder is SearchHeaderHolder && item is SizedMediaItem -> {
                // The item's width and height fill the two format arguments of the count string.
                holder.countView.setText(holder.countView.context.getString(R.string.cgallery_album_tips_home,
                    item.width, item.height))
                // The search button shows only for items marked locked.
                holder.searchButton.visibility = if (item.isLocked) View.VISIBLE else View.GONE
            }

            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun createExtraViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> TitleHolder(layoutInflater2.inflate(R.layout.photos_item_time_line_title, parent, false))
            2 -> SearchHeaderHolder(layoutInflater2.inflate(R.layout.cgallery_header_image_search, parent, false))
            19 -> AddMoreHolder(layoutInflater2.inflate(R.layout.holder_add_more_item, parent, false))
            else -> super.createExtraViewHolder(viewType, parent)
        }
    }

    /**
     * Tile for EmptyItem rows; a tap on it calls photoListener.openChild.
     */
    inner class AddMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener { photoListener.openChild() }
        }
    }

    inner class TitleHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val checkBox: AppCompatImageView = itemView.findViewById(R.id.check_box)

        init {
            checkBox.setOnClickListener(this)
            checkBox.setBackgroundResource(R.drawable.cgallery_checkbox_title_btn)
        }

        override fun onClick(v: View?) {
            if (v?.id == R.id.check_box) {
                val item = getItem(bindingAdapterPosition)
                if (item is TimeLineGroupItem) {
                    // Flips the box first, then reports the new state with the position after the
                    // header: a header at position 4 reports 5.
                    checkBox.isSelected = !checkBox.isSelected
                    checkDayListener.onDayCheckChanged(bindingAdapterPosition + 1, checkBox.isSelected)
                }
            }
        }
    }

    /**
     * Header for SizedMediaItem rows; its button runs headerListener.
     */
    inner class SearchHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countView: TextView = itemView.findViewById(R.id.tv_media_count)
        val searchButton: TextView = itemView.findViewById(R.id.btn_search)

        init {
            searchButton.setOnClickListener { headerListener() }
        }
    }
}
