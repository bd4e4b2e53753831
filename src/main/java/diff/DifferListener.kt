package diff

import androidx.recyclerview.widget.AsyncListDiffer
import app.gallery.model.MediaBaseItem

/** Told when a media list's differ has applied a new list. */
open class DifferListener(private val onChanged: (List<MediaBaseItem>) -> Unit = {}) :
    AsyncListDiffer.ListListener<MediaBaseItem> {

    /** A media grid's listener: the grid shows its empty state while the list is empty. */
    constructor(fragment: com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment) :
        this({ fragment.setNoPhotosVisible(it.isEmpty()) })

    override fun onCurrentListChanged(previousList: List<MediaBaseItem>, currentList: List<MediaBaseItem>) {
        onChanged(currentList)
    }
}
