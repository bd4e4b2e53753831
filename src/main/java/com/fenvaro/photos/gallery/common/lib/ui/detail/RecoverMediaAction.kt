/*
 * Recovers the fragment's current item through detailViewModel.recover; without a current item
 * nothing happens.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

/**
 * 恢复当前媒体，用于底部操作栏的恢复点击
 */
internal class RecoverMediaAction(private val fragment: BaseGalleryDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.currentItem?.let {
            fragment.detailViewModel.recover(arrayListOf(it))
        }
    }
}
