package com.fenvaro.photos.gallery

import android.content.Context
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import helper.PermissionHelper
import kotlinx.coroutines.launch
import scope.GalleryScope

class PrivateAlbumRestorer : SimpleGalleryLauncher() {

    companion object {

        @JvmStatic
        fun restorePrivateAlbums(context: Context) {
            // Nothing is restored unless the permission check passes.
            if (PermissionHelper.checkPermission(context, true)) {
                GalleryScope().launch {
                    val repository = GalleryRepository.get(context.applicationContext)
                    // A missing summary, or library plus private counts of zero or less, means
                    // nothing to restore.
                    val summary = repository.mediaDao.getAlbumSummary() ?: return@launch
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
