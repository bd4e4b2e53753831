/*
 * Photo grid cell that adds nothing to MediaHolder and uses its binding, selection and click
 * handling as is.
 */
package photos.holders

import android.view.View
import holder.MediaHolderListener

class PhotoHolder(view: View, mediaHoldListener: MediaHolderListener) : MediaHolder(view, mediaHoldListener) {
}
