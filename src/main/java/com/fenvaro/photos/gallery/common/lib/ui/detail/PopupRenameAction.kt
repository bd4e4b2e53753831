/*
 * Rename-dialog callback for the popup menu; passes the new name and path to renameItem for the
 * item captured at construction.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 弹出菜单的重命名回调
 */
internal class PopupRenameAction(
    private val fragment: BaseGalleryDetailFragment,
    private val mediaItem: MediaItem
) : (String, String) -> Unit {
    override fun invoke(newName: String, newPath: String) {
        fragment.renameItem(mediaItem, newName, newPath)
    }
}
