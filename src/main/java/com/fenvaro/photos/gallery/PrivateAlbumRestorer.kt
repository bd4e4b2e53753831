/*
 * Restores private albums in the background, but only when permission is granted and the media
 * database reports library or private items. The static entry point checks permission on the
 * caller's thread, then a GalleryScope coroutine reads the album summary and asks the repository's
 * privateAlbumManager to restore everything.
 */
package com.fenvaro.photos.gallery

import android.content.Context
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import permission.PermissionHelper
import kotlinx.coroutines.launch
import common.GalleryScope

class PrivateAlbumRestorer : SimpleGalleryLauncher() {

    companion object {

        @JvmStatic
        fun restorePrivateAlbums(context: Context) {
            if (PermissionHelper.hasPermission(context, true)) {
                GalleryScope().launch {
                    val repository = GalleryRepository.get(context.applicationContext)
                    val summary = repository.mediaDao.getAlbumSummary() ?: return@launch
                    // A null summary, or a combined count of zero or less, ends the coroutine
                    // without restoring anything.
                    if (summary.libCount + summary.privateCount <= 0) {
                        return@launch
                    }
                    val repository2 = GalleryRepository.get(context.applicationContext)
                    repository2.privateAlbumManager.restoreAllPrivateAlbum()
                }
            }
        }
    }
}
