/*
 * Shows the private media album: refreshMedia loads it through galleryViewModel.loadPrivateMedia,
 * and onMediaListChanged shows a hint only on Android R or later when the list is non-empty. The
 * bottom bar's delete and decrypt actions each open a confirmation dialog before acting on the
 * selection. Decryption passes listObserver, so on Android R or later a list update triggers
 * refreshMedia again. onResume shows a privacy tips dialog on Android R or later until the
 * key_privacy_tips preference reads true.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import album.child.AlbumChildFragment
import app.gallery.model.MediaBaseItem
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import common.AndroidVersionChecker
import privacy.PrivacyTipsDialog
import sa.MediaDialogs as TrashDialogs
import sa.MediaDialogs as CryptoDialogs
import callback.BottomControlCallback
import callback.MediaListListener

open class PrivateFragment : AlbumChildFragment() {

    /**
     * Assigned in onViewReady; onMediaListChanged writes to it, so a list change arriving before
     * onViewReady would throw UninitializedPropertyAccessException.
     */
    private lateinit var mPrivacyHint: AppCompatTextView

    private val listObserver: MediaListListener = MediaListObserver(this)

    /**
     * A nested, not inner, class, so it reaches the fragment only through the reference passed in;
     * only onMediaListUpdated does anything.
     */
    class MediaListObserver(private val fragment: PrivateFragment) : MediaListListener {
        override fun onMediaListLoaded(mediaList: List<MediaItem>) {

        }

        override fun onMediaListUpdated(mediaList: List<MediaItem>) {
            // Below Android R an update does not reload the list here.
            if (AndroidVersionChecker.isAndroidROrLater()) {
                fragment.refreshMedia()
            }
        }

        override fun onMediaListDiffed(oldList: List<MediaItem>, newList: List<MediaItem>) {

        }

        override fun onItemChanged(item: MediaItem?) {

        }

    }

    private val mSelectBottomControlCallback = object : BottomControlCallback {

        override fun onSelectAllClick() {

        }

        override fun onAddClick() {

        }

        override fun onDeleteClick() {
            context?.let { context ->
                TrashDialogs.showDeleteConfirm(context, false) {
                    deleteSelected(true)
                }
            }
        }

        override fun onDecryptClick() {
            context?.let { context ->
                CryptoDialogs.confirmDecrypt(context) {
                    // Sets the progress text before decryption of the current selection starts;
                    // listObserver then receives the resulting list events.
                    progressDialog.setMessage(R.string.cgallery_private_decrypting)
                    galleryViewModel.decryptMedia(selectedItems, listObserver)
                }
            }
        }

        override fun onRecoverClick() {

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
        return mSelectBottomControlCallback
    }

    override fun onResume() {
        super.onResume()
        // The dialog appears on every resume while the preference is missing or false, since false
        // is the default read.
        context?.let { context ->
            if (AndroidVersionChecker.isAndroidROrLater() && !PrefsManager.get(context).defaultPrefs.getBoolean(
                    "key_privacy_tips", false
                )
            ) {
                PrivacyTipsDialog(context).show()
            }
        }
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        mTitleView.setText(R.string.cloud_share_private)
        mPrivacyHint = view.findViewById(R.id.cgallery_privacy_hint)
        selectBottomControlBar.setPrivate(true)
    }

    override fun refreshMedia() {
        // Reloads with the fragment's current sourceId and columnCount; MediaListObserver calls
        // this after updates on Android R or later.
        galleryViewModel.loadPrivateMedia(sourceId, columnCount)
    }

    override fun onMediaListChanged(list: List<MediaBaseItem>) {
        super.onMediaListChanged(list)
        if (AndroidVersionChecker.isAndroidROrLater() && !list.isNullOrEmpty()) {
            mPrivacyHint.visibility = View.VISIBLE
        } else {
            mPrivacyHint.visibility = View.GONE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_private
    }
}
