/*
 * Rename-dialog callback for the toolbar menu; forwards the new name and path to renameItem for
 * the item it was built with.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 工具栏菜单的重命名回调
 */
internal class ToolbarRenameAction(
    private val fragment: BaseGalleryDetailFragment,
    private val mediaItem: MediaItem
) : (String, String) -> Unit {
    override fun invoke(newName: String, newPath: String) {
        fragment.renameItem(mediaItem, newName, newPath)
    }
}
