/*
 * Carries out a delete or write-access operation on a list of media for the album fragment, using
 * the request helpers on Android R and later and the gallery view model below that.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import app.gallery.util.requestDelete
import app.gallery.util.requestWrite
import app.gallery.util.trashMediaFiles

import collage.collagemaker.photoeditor.R

import com.fenvaro.photos.gallery.data.bean.MediaItem

import common.AndroidVersionChecker

import callback.MediaOperationListener

class MediaOperationCallback(private val baseFragment: BaseAlbumFragment) :
    MediaOperationListener {
    override fun onOperation(mediaList: List<MediaItem>, operation: Int) {
        // Empty lists are ignored.
        if (mediaList.isNotEmpty()) {
            val newMedia = mediaList.toMutableList()
            // 0 deletes the media, 1 requests write access to it
            if (operation == 0) {
                if (AndroidVersionChecker.isAndroidRPlus()) {
                    // moveToTrash chooses trashing over permanent deletion on both version paths.
                    if (baseFragment.moveToTrash) {
                        trashMediaFiles(baseFragment, newMedia)
                    } else {
                        requestDelete(baseFragment, newMedia, 2)
                    }
                } else {
                    // Below R the view model is called directly, after the dialog message is set.
                    baseFragment.progressDialog.setMessage(R.string.fenvaro_waiting_deleting)
                    if (baseFragment.moveToTrash) {
                        baseFragment.galleryViewModel.trashMedia(newMedia)
                    } else {
                        baseFragment.galleryViewModel.deleteMedia(newMedia)
                    }
                }
            } else if (operation == 1) {
                // Only R and later request write access; below R, and for any other operation
                // value, nothing happens.
                if (AndroidVersionChecker.isAndroidRPlus()) {
                    baseFragment.mediaItems.apply {
                        clear()
                        addAll(newMedia)
                    }
                    requestWrite(baseFragment, newMedia, 6)
                }
            }
        }
    }

}
