/*
 * Maps ProgressState emissions onto the fragment's progress dialog: a started state resets and
 * shows it, a finished state notifies the fragment and then closes it, and any other state
 * advances it.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import progress.ProgressState

class AddDataObserver3(
    private val baseFragment: BaseAlbumFragment
) : Function1<ProgressState, Unit> {
    override fun invoke(progressState: ProgressState) {
        // With showProgress false every state is ignored, including finished, so
        // onOperationFinished never runs.
        if (baseFragment.showProgress) {
            if (progressState.started) {
                baseFragment.progressDialog.progressBar.max = progressState.total
                baseFragment.progressDialog.setProgress(0)
                baseFragment.progressDialog.setMessage("0 / ${progressState.total}")
                baseFragment.progressDialog.show()
            } else if (progressState.finished) {
                baseFragment.onOperationFinished()
                if (baseFragment.progressDialog.isShowing) {
                    baseFragment.progressDialog.dismiss()
                }
            } else {
                // Updates reach only a visible dialog; current 3 of total 10 displays "3 / 10".
                if (baseFragment.progressDialog.isShowing) {
                    baseFragment.progressDialog.setProgress(progressState.current)
                    baseFragment.progressDialog.setMessage("${progressState.current} / ${progressState.total}")
                }
            }
        }
    }
}
