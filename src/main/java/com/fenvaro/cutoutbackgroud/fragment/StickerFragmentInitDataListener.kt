/*
 * Callback that applies a loaded list of sticker groups to StickerFragment. A non-empty list hides
 * the empty notice, becomes the fragment's stickers and feeds the pager adapter. The tab adapter
 * is created once, with the fragment as its tab listener, and later lists only refresh it. A null
 * or empty list shows the empty notice.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.view.View
import com.bumptech.glide.Glide
import app.background2.StickerTabAdapter
import t6.StickerGroup

class StickerFragmentInitDataListener(private val fragment: StickerFragment) :
    Function1<List<StickerGroup>?, Unit> {
    override fun invoke(p1: List<StickerGroup>?) {
        if (p1 != null && p1.isNotEmpty()) {
            fragment.tvStickerNull.visibility = View.GONE
            fragment.stickers = p1
            val pagerAdapter = fragment.pagerAdapter!!
            pagerAdapter.groups = fragment.stickers
            pagerAdapter.notifyDataSetChanged()
            val context = fragment.context
            if (fragment.stickerAdapter == null) {
                fragment.stickerAdapter = StickerTabAdapter(
                    context, Glide.with(fragment), fragment.stickers
                )
                fragment.stickerRecycler.adapter = fragment.stickerAdapter
                fragment.stickerAdapter!!.tabListener = fragment
            } else {
                fragment.stickerAdapter!!.tabs = fragment.stickers
                fragment.stickerAdapter!!.notifyDataSetChanged()
            }
            // autoScroll fires once: it is cleared and then the group at currentPage is selected,
            // so currentPage must be a valid index into the new list.
            if (fragment.autoScroll) {
                fragment.autoScroll = false
                val group = fragment.stickers!![fragment.currentPage]
                fragment.selectGroup(group.fileName)
            }
        } else {
            fragment.tvStickerNull.visibility = View.VISIBLE
        }
    }
}
