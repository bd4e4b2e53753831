/*
 * Deletes or trashes the fragment's current item. A recycled item, or permanentDelete false, is
 * deleted; otherwise it is trashed. On R and later deletion goes through requestDelete with
 * request code 2 and trashing through trashMediaFiles; earlier versions call detailViewModel
 * directly.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import common.AndroidVersionChecker
import app.gallery.util.requestDelete
import app.gallery.util.trashMediaFiles

/**
 * 删除当前媒体，用于底部操作栏的删除点击
 */
internal class DeleteMediaAction(
    private val fragment: BaseGalleryDetailFragment
) : (Boolean) -> Unit {
    override fun invoke(permanentDelete: Boolean) {
        val item = fragment.currentItem?: return
        val list = arrayListOf(item)
        if (AndroidVersionChecker.isAndroidROrLater()) {
            if (item.isRecycled || !permanentDelete) {
                requestDelete(fragment,list, 2)
            } else {
                trashMediaFiles(fragment, list)
            }
        } else {
            if (item.isRecycled || !permanentDelete) {
                fragment.detailViewModel.delete(list)
            } else {
                fragment.detailViewModel.trash(list)
            }
        }
    }
}
