/*
 * Handles the delete prompt: it stores the trash choice, replaces selectedItems with allItems and
 * asks the gallery view model to load that media.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

class OnDeleteClickLambda(
    private val baseFragment: BaseAlbumFragment
) : Function1<Boolean, Unit> {
    override fun invoke(moveToTrash: Boolean) {
        baseFragment.apply {
            this.moveToTrash = moveToTrash
            selectedItems.clear()
            selectedItems.addAll(allItems)
            // 0 = delete operation
            galleryViewModel.loadMedia(
                selectedItems,
                sortOption,
                0
            )
        }
    }
}
