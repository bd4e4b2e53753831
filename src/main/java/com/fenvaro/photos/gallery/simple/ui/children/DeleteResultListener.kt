/*
 * Receives delete results for CutoutChildrenFragment. Progress and error counts are ignored, and
 * completion scrolls the fragment's list to the top.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import listener.DeleteCallback

class DeleteResultListener(private val fragment: CutoutChildrenFragment) : DeleteCallback {

    override fun onDeleteProgress(count: Int) {}

    override fun onDeleteError(count: Int) {}

    override fun onComplete() {
        fragment.postScrollToTop()
    }
}
