/*
 * Album screen that reads its sort setting from a LibViewModel scoped to the host activity and
 * reloads the albums whenever that setting changes, laid out as a seven-column grid.
 */
package com.fenvaro.photos.gallery.album

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData

import collage.collagemaker.photoeditor.R

import sort.SortManager as AiCutout2DialogFragment

import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.viewmodel.LibViewModel

class LibFileManagerHomeAlbumFragment : BaseAlbumFragment() {
    private val viewModel: LibViewModel by activityViewModels()
    override fun getSortFlow(): LiveData<AiCutout2DialogFragment> {
        return viewModel.sortFlow
    }

    override fun onSortManagerChanged(sortManager: AiCutout2DialogFragment) {
        // The passed value is unused, so any change triggers a reload.
        viewModel.reloadAlbums()
    }

    override fun getColumnCount(): Int = 7

    override fun getLayoutResId(): Int = R.layout.fragment_album
}
