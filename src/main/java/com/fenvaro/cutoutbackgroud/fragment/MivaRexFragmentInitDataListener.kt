/*
 * Callback that applies loaded sticker groups to the fragment's view: an empty list shows the tips
 * text, and a non-empty one hides it and hands the groups to the shop adapter, which must already
 * be set.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.view.View
import com.fenvaro.lib.photos.download.bean.StickerGroup

class MivaRexFragmentInitDataListener :
    Function1<List<StickerGroup>?, Unit> {
    private val fragment: MivaRexFragment

    constructor(fragment: MivaRexFragment) : super() {
        this.fragment = fragment
    }

    override fun invoke(e: List<StickerGroup>?) {
        // A null result leaves the screen unchanged.
        if (e != null) {
            if (e.size == 0) {
                fragment.tipsText.visibility = View.VISIBLE
            } else {
                fragment.tipsText.visibility = View.GONE
                val shopAdapter = fragment.shopAdapter!!
                shopAdapter.groups = e
                shopAdapter.notifyDataSetChanged()
            }
        }
    }
}
