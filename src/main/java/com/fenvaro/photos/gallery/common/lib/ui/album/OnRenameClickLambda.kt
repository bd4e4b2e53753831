/*
 * Handles a rename by storing the new name on the fragment; on Android R and later it then loads
 * all items for a write request, while older versions rename directly through the view model.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import collage.collagemaker.photoeditor.R

import com.fenvaro.photos.gallery.data.bean.AlbumItem

import common.AndroidVersionChecker

class OnRenameClickLambda(
    private val baseFragment: BaseAlbumFragment,
    private val albumItem: AlbumItem,
) : Function2<String,String,Unit>{
    /**
     * The second string argument is not used.
     */
    override fun invoke(newName: String, ignored: String) {
        baseFragment.newAlbumName = newName
        if (AndroidVersionChecker.isAndroidRPlus()) {
            baseFragment.selectedItems.clear()
            baseFragment.selectedItems.addAll(baseFragment.allItems)
            // 1 = write-request operation
            baseFragment.galleryViewModel.loadMedia(
                baseFragment.selectedItems,
                baseFragment.sortOption,
                1
            )
        } else {
            // The dialog message is set before the rename starts.
            baseFragment.progressDialog.setMessage(R.string.cgallery_album_renaming)
            baseFragment.galleryViewModel.renameAlbum(albumItem, newName)
        }
    }
}
