/*
 * Shows the recycle bin: refreshMedia loads it via galleryViewModel.loadRecycleBinMedia, and a
 * hint about automatic removal is shown only while the list is non-empty. Delete and recover first
 * copy the selection into selectedItems2. On Android R or later they hand it to requestDelete or
 * requestTrash and finish in onActivityResult; older versions confirm in a dialog and call the
 * view model directly. onActivityResult reads selectedItems2, so it must still hold the items from
 * the request.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import album.child.AlbumChildFragment
import app.gallery.model.MediaBaseItem
import app.gallery.util.requestDelete
import app.gallery.util.requestTrash
import collage.collagemaker.photoeditor.R
import common.AndroidVersionChecker
import sa.MediaDialogs as TrashDialogs
import sa.MediaDialogs as CryptoDialogs
import callback.BottomControlCallback

open class RecyclerBinFragment : AlbumChildFragment() {
    private val mBottomControlCallback = object : BottomControlCallback {
        override fun onSelectAllClick() {
        }

        override fun onAddClick() {
        }

        override fun onDeleteClick() {
            // On Android R or later no confirmation dialog is shown here; the outcome arrives in
            // onActivityResult with request code 2.
            if (AndroidVersionChecker.isAndroidROrLater()) {
                // Clearing before addAll makes selectedItems2 a snapshot of exactly the current
                // selection, replacing any earlier request's items.
                selectedItems2.clear()
                selectedItems2.addAll(selectedItems)
                requestDelete(selectedItems2, 2)
            } else {
                context?.let { context ->
                    TrashDialogs.showDeleteConfirm(context, false) {
                        selectedItems2.clear()
                        selectedItems2.addAll(selectedItems)
                        // Below Android R, deletion runs only after the user confirms, with the
                        // progress text set first.
                        progressDialog.setMessage(R.string.fenvaro_waiting_deleting)
                        galleryViewModel.deleteMedia(selectedItems2)
                    }
                }
            }
        }

        override fun onDecryptClick() {
        }

        override fun onRecoverClick() {
            if (AndroidVersionChecker.isAndroidROrLater()) {
                selectedItems2.clear()
                selectedItems2.addAll(selectedItems)
                // No request code is passed here; onActivityResult treats code 7 as the restore
                // result.
                requestTrash(selectedItems2)
            } else {
                context?.let { context ->
                    CryptoDialogs.confirmRecover(context) {
                        selectedItems2.clear()
                        selectedItems2.addAll(selectedItems)
                        progressDialog.setMessage(R.string.other_project_photos_selection_cabmode_menu_restore_photo)
                        galleryViewModel.restoreMedia(selectedItems2)
                    }
                }
            }
        }

        override fun onShareClick() {
        }

        override fun onAlbumClick() {
        }

        override fun onEditModeChanged(selectMode: Boolean) {
        }

        override fun onSortClick() {
        }

        override fun onCustomViewCreated(view: View) {
        }
    }

    override fun getBottomControlCallback(): BottomControlCallback {
        return mBottomControlCallback
    }

    private lateinit var mPermanentlyDeleteHint: AppCompatTextView

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        mPermanentlyDeleteHint = view.findViewById(R.id.cgallery_recycleBin_hint)
        // Example: on Android R or later the hint string is formatted with "30", otherwise with
        // "15".
        val days = if (AndroidVersionChecker.isAndroidROrLater()) {
            "30"
        } else {
            "15"
        }
        mPermanentlyDeleteHint.text = getString(R.string.other_project_photos_trash_ui_trash_info, days)
        selectBottomControlBar.setRecycler(true)
        mTitleView.setText(R.string.simple_gallery_recycle_bin)
    }

    override fun refreshMedia() {
        galleryViewModel.loadRecycleBinMedia(sourceId, columnCount)
    }

    override fun onMediaListChanged(list: List<MediaBaseItem>) {
        super.onMediaListChanged(list)
        if (!list.isNullOrEmpty()) {
            mPermanentlyDeleteHint.visibility = View.VISIBLE
        } else {
            mPermanentlyDeleteHint.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results return early, leaving the view model lists and
        // selectedItems2 untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            7 -> {
                // Restored items are marked first, then dropped from the recycle bin list,
                // followed by a scroll to the top; below Android R this branch does nothing.
                if (AndroidVersionChecker.isAndroidROrLater()) {
                    galleryViewModel.markMediaRestored(selectedItems2)
                    galleryViewModel.removeFromRecycleBin(selectedItems2)
                    postScrollToTop()
                }
            }

            // 2 is the request code passed to requestDelete in onDeleteClick
            2 -> {
                if (AndroidVersionChecker.isAndroidROrLater()) {
                    galleryViewModel.removeDeletedMedia(selectedItems2)
                    postScrollToTop()
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_recycler_bin
    }
}
