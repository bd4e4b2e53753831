/*
 * Observer callback for the sort LiveData that stores each non-null value on the fragment before
 * notifying it, so onSortManagerChanged already sees the updated sortManager field.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import sort.SortManager as AiCutout2DialogFragment

class AddDataObserver1(
    private val baseFragment: BaseAlbumFragment
) : Function1<AiCutout2DialogFragment?, Unit> {
    override fun invoke(sortManager: AiCutout2DialogFragment?) {
        if (sortManager != null) {
            baseFragment.sortManager = sortManager
            baseFragment.onSortManagerChanged(sortManager)
        }
    }
}
