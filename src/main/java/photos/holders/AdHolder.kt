/*
 * Holds the views of a native ad row in a RecyclerView, looked up once by id when the holder is
 * created, so binding code can fill the headline, body and call-to-action text without repeated
 * lookups.
 */
package photos.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R

class AdHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nativeView = itemView.findViewById<ViewGroup>(R.id.native_view)
    val nativeContainer = itemView.findViewById<ConstraintLayout>(R.id.native_container)
    val headlineView = itemView.findViewById<TextView>(R.id.ads_headline_text_view)
    val bodyView = itemView.findViewById<TextView>(R.id.ads_body_text_view)
    val ctaView = itemView.findViewById<TextView>(R.id.ads_call_to_action_button)
}
