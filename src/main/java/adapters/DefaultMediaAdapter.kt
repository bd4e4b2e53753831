package adapters

import android.view.LayoutInflater
import app.gallery.adapter.MediaItemAdapter
import diff.DifferListener
import holder.MediaHolderListener

/** A media grid of images, videos and ads only. */
class DefaultMediaAdapter(layoutInflater: LayoutInflater, differListener: DifferListener, holderListener: MediaHolderListener) :
    MediaItemAdapter(layoutInflater, differListener, holderListener)
