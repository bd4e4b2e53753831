/*
 * Pushes each AlbumData emission into the fragment, recording its count and handing its items to
 * the album adapter.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import data.AlbumData

class AddDataObserver2(
    private val baseFragment: BaseAlbumFragment
) : Function1<AlbumData, Unit> {
    override fun invoke(albumData: AlbumData) {
        baseFragment.albumCount = albumData.count
        baseFragment.albumAdapter.setItems(albumData.items)
    }
}
