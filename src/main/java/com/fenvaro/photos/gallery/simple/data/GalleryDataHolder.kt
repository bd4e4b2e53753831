/*
 * Keeps one process-wide GalleryDataHolder whose DataSourceSync is built from the arguments of the
 * first getInstance call. Later calls return that same holder and ignore the context, resolver,
 * config and callback they pass.
 */
package com.fenvaro.photos.gallery.simple.data

import android.content.ContentResolver
import android.content.Context
import com.fenvaro.photos.gallery.data.DataSourceSync
import config.GalleryConfig

class GalleryDataHolder(context: Context,contentResolver: ContentResolver,
                        config: GalleryConfig, syncCallback: GalleryRepository.SyncCallback
) {
    val dataSource = DataSourceSync(
        context,
        contentResolver,
        config,
        syncCallback
    )

    companion object {
        private var instance: GalleryDataHolder? = null

        fun getInstance(
            context: Context,
            contentResolver: ContentResolver,
            config: GalleryConfig, syncCallback: GalleryRepository.SyncCallback
        ): GalleryDataHolder {
            // The outer null test skips the lock once the holder exists. The second test, under
            // the companion's lock, stops two concurrent first callers from each building a
            // holder.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val inst =
                            GalleryDataHolder(context, contentResolver,config, syncCallback)
                        instance = inst
                    }
                }
            }
            return instance!!
        }
    }
}
