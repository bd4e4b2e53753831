package diff

import androidx.recyclerview.widget.AsyncListDiffer
import app.gallery.model.MediaBaseItem

/** Told when a media list's differ has applied a new list. */
open class DifferListener(private val onChanged: (List<MediaBaseItem>) -> Unit = {}) :
    AsyncListDiffer.ListListener<MediaBaseItem> {
    override fun onCurrentListChanged(previousList: List<MediaBaseItem>, currentList: List<MediaBaseItem>) {
        onChanged(currentList)
    }
}
