/*
 * Loads album data from GalleryRepository in viewModelScope and publishes it to albums. The work
 * is wrapped as AiCutout2DialogFragment, an alias for data.AlbumData. Two entry points differ only
 * in the first argument passed to provideAlbumData. Both skip the load while the repository is
 * still preloading.
 */
package com.fenvaro.photos.gallery.viewmodel

import data.AlbumData as AiCutout2DialogFragment
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch
import sort.SortManager

class LibViewModel(application: Application) : GalleryViewModel(application) {
    /** A change that asks the camera flavour's album grid to reload; it starts with one. */
    val refreshLiveData = MutableLiveData(true)
    /** The file-manager flavour's album order; a new value reloads its grid. */
    val sortFlow = MutableLiveData(SortManager())

    /**
     * Short name for the camera-flavour load.
     */
    fun refresh() = refreshCameraAlbum()

    /**
     * Short name for the file-manager-flavour load.
     */
    fun reloadAlbums() = refreshFileManagerAlbum()

    /**
     * Both load paths write here, so whichever finishes last wins.
     */
    val albums = MutableLiveData<AiCutout2DialogFragment>()

    fun refreshCameraAlbum() {
        viewModelScope.launch {
            val galleryRepository = GalleryRepository.get(getApplication())
            // Returns without posting anything, so observers keep their previous value.
            if (galleryRepository.isDataPreloading()) {
                return@launch
            }

            // Passes 8 here where the file-manager path passes 16. The other two arguments are the
            // same.
            val albumList = galleryRepository.provideAlbumData(
                8,
                1,
                null
            )
            val aiCutout2DialogFragment = AiCutout2DialogFragment(albumList)
            // Gets both the raw list and the wrapper before the wrapper is published.
            prepareAlbumData(albumList, aiCutout2DialogFragment)
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            albums.value = aiCutout2DialogFragment
        }
    }

    fun refreshFileManagerAlbum() {
        viewModelScope.launch {
            val galleryRepository = GalleryRepository.get(getApplication())
            if (galleryRepository.isDataPreloading()) {
                return@launch
            }

            val albumList = galleryRepository.provideAlbumData(
                16,
                1,
                null
            )
            val aiCutout2DialogFragment = AiCutout2DialogFragment(albumList)
            prepareAlbumData(albumList, aiCutout2DialogFragment)
            // Same publish step as the camera path, into the same LiveData.
            albums.value = aiCutout2DialogFragment
        }
    }
}
