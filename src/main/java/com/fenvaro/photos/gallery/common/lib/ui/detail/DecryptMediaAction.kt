/*
 * Decrypts the fragment's current item through detailViewModel, reporting to viewModelCallback;
 * without a current item it does nothing.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

/**
 * 解密当前媒体，用于底部操作栏的解密点击
 */
internal class DecryptMediaAction(private val fragment: BaseGalleryDetailFragment) : () -> Unit {
    override fun invoke() {
        val item = fragment.currentItem ?: return
        fragment.detailViewModel.decrypt(fragment.viewModelCallback, arrayListOf(item))
    }
}
