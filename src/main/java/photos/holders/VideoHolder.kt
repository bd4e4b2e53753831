/*
 * Video grid cell that binds like any media cell and adds a video badge and a duration label.
 */
package photos.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import holder.MediaHolderListener
import common.TimeFormatUtils

class VideoHolder(view: View, mediaHoldListener: MediaHolderListener) : MediaHolder(view, mediaHoldListener) {
    val mediaListener = mediaHoldListener
    var durationView: TextView = view.findViewById(R.id.cgallery_video_duration)

    init {
        val videoIcon: ImageView = view.findViewById(R.id.cgallery_video_icon)

        // The badge is the same for every item, so it is loaded once at creation rather than in
        // bind.
        mediaHoldListener.getRequestBuilder().load(R.drawable.gallery_ic_video_icon).into(videoIcon)
    }

    override fun bind(data: MediaItem) {
        // The shared binding runs first, so the image, selection and zoom state are set before the
        // duration.
        super.bind(data)

        // Show the duration only for videos, unless the listener hides it
        if (data is VideoItem) {
            if (!mediaListener.isDurationHidden()) {
                durationView.text = TimeFormatUtils.formatDuration(data.duration)
            }
        }
    }
}
