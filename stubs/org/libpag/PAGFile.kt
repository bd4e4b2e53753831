package org.libpag

import android.content.res.AssetManager
import java.io.IOException

/**
 * Stand-in for libpag's PAG file (the PAG animation library is not served here and its native
 * renderer can't run on this machine): it only holds the asset's bytes, and Load answers null for
 * an asset that is not there, as the library does.
 */
class PAGFile private constructor(val bytes: ByteArray) {
    companion object {
        @JvmStatic
        fun Load(assets: AssetManager, path: String): PAGFile? = try {
            assets.open(path).use { PAGFile(it.readBytes()) }
        } catch (e: IOException) {
            null
        }
    }
}
