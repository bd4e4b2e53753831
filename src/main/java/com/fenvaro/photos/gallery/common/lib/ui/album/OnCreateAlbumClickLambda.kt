/*
 * Opens GalleryPickerActivity once a new album name is entered, passing the name along with the
 * fragment's extras.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity

class OnCreateAlbumClickLambda(
    private val context: Context,
    private val baseFragment: BaseAlbumFragment
) : Function1<String, Unit> {
    override fun invoke(albumName: String) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        // When extras is non-null these keys are written into that Bundle rather than a fresh one;
        // otherwise an empty Bundle carries them.
        val bundle = baseFragment.extras ?: Bundle()
        bundle.apply {
            putString("key-album-name", albumName)
            putBoolean("key-select-album", false)
            putInt("args-media-type", 1)
        }
        intent.putExtras(bundle)
        baseFragment.startActivity(intent)
    }
}
