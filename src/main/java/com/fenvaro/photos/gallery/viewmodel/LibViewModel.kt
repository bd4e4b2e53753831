package com.fenvaro.photos.gallery.viewmodel

import album.AiCutout2DialogFragment
import android.app.Application
import androidx.lifecycle.s_2
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class LibViewModel(application: Application) : GalleryViewModel(application) {

    val albums = s_2<AiCutout2DialogFragment>()

    fun refreshCameraAlbum() {
        viewModelScope.launch {
            // Both refresh methods differ only in the first argument to provideAlbumData, 8 here
            // and 16 below.
            val galleryRepository = GalleryRepository.get2(getApplication())
            // While preloading, nothing is passed to albums, so it keeps its previous value.
            if (galleryRepository.isDataPreloading) {
                return@launch
            }

            val albumList = galleryRepository.provideAlbumData(
                8,
                1,
                null
            )
            val aiCutout2DialogFragment = AiCutout2DialogFragment(albumList)
            // The object reaches albums only after prepareAlbumData has filled it.
            prepareAlbumData(albumList, aiCutout2DialogFragment)
            albums.k(aiCutout2DialogFragment)
        }
    }

    fun refreshFileManagerAlbum() {
        viewModelScope.launch {
            val galleryRepository = GalleryRepository.get2(getApplication())
            if (galleryRepository.isDataPreloading) {
                return@launch
            }

            val albumList = galleryRepository.provideAlbumData(
                16,
                1,
                null
            )
            val aiCutout2DialogFragment = AiCutout2DialogFragment(albumList)
            prepareAlbumData(albumList, aiCutout2DialogFragment)
            albums.k(aiCutout2DialogFragment)
        }
    }
}
