/*
 * Creates the gallery's private and recycle-bin folders, records them in AndroidVersionChecker
 * along with the screenshot and camera folders, then syncs GalleryRepository, all inside a
 * coroutine started from GalleryScope. The companion object holds a lazily created shared instance
 * and the helpers for the picker. launchSelector builds the extras for CGallerySelectActivity and
 * starts it for a result. openSelector and openSelectorWithBundle call it with media type 2 and 4K
 * off. getSelectedUris reads the chosen Uris back out of the result Intent.
 */
package com.fenvaro.photos.gallery.simple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import common.AndroidVersionChecker
import common.GalleryScope
import kotlinx.coroutines.launch
import provider.AiCutout2DialogFragment
import java.io.File

open class SimpleGalleryLauncher {

    /**
     * Set as soon as the coroutine is launched, not when it finishes, so a repeat call is skipped
     * even while the first call's work is still running.
     */
    private var dirsInitialized = false

    @JvmOverloads
    fun initialize(context: Context, galleryDirProvider: AiCutout2DialogFragment? = null) {
        if (!dirsInitialized) {
            GalleryScope().launch {
                val sdcardDir = Environment.getExternalStorageDirectory()
                // A null provider, a null name or an empty name falls back to the package name.
                val dir = galleryDirProvider?.getDirName()?.takeIf { "" != it } ?: context.packageName
                // A dot is added only when missing, so "gallery" becomes ".gallery" and ".gallery"
                // stays as it is.
                val convertDir = if (dir.startsWith(".")) dir else ".$dir"
                // Below Q the folder sits under a ".nomedia" folder on external storage, e.g.
                // "<sdcard>/.gallery/.nomedia/private"; from Q on it is "$convertDir/private" in
                // the app's own external files folder, the one place the app may still write.
                val appDir = context.getExternalFilesDir(null)
                val privateFile =
                    if (AndroidVersionChecker.isAndroidQ()) "$appDir/$convertDir/private" else "$sdcardDir/$convertDir/.nomedia/private"
                val recycleFile =
                    if (AndroidVersionChecker.isAndroidQ()) "$appDir/$convertDir/recycleBin" else "$sdcardDir/$convertDir/.nomedia/recycleBin"

                // Create the private and recycle-bin folders, then remember the well-known media folders
                val privateDir = File(privateFile)
                val recycleBinDir = File(recycleFile)
                // The result of mkdirs is not checked. The exists checks below decide whether a
                // path is stored, so a folder that could not be created leaves the earlier value
                // in place.
                if (!privateDir.exists()) {
                    privateDir.mkdirs()
                }
                if (!recycleBinDir.exists()) {
                    recycleBinDir.mkdirs()
                }
                if (privateDir.exists()) {
                    AndroidVersionChecker.privateDir = privateDir.absolutePath
                }
                if (recycleBinDir.exists()) {
                    AndroidVersionChecker.recycleBinDir = recycleBinDir.absolutePath
                }
                // The leading slash is resolved under sdcardDir as a child path. The path is
                // stored only when the folder already exists.
                val dcimDir = File(sdcardDir, "/Pictures/Screenshots")
                if (dcimDir.exists()) {
                    AndroidVersionChecker.screenshotsDir = dcimDir.absolutePath
                }
                val cameraDir = File(sdcardDir, "/DCIM/Camera")
                if (cameraDir.exists()) {
                    AndroidVersionChecker.cameraDir = cameraDir.absolutePath
                }
                // The application context is passed so the repository is not tied to the caller's
                // Context. Warming it reads the media store, and the lists reload.
                GalleryRepository.get(context.applicationContext).ensureSynced()
            }
            dirsInitialized = true
        }
    }

    companion object {

        /**
         * Held for the life of the process once getInstance creates it.
         */
        private var instance: SimpleGalleryLauncher? = null

        /**
         * Synchronized, so two threads calling at once for the first time still get a single
         * instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SimpleGalleryLauncher {
            if (null == instance) {
                instance = SimpleGalleryLauncher()
            }
            return instance!!
        }

        @JvmStatic
        fun getSelectedUris(data: Intent): ArrayList<Uri> {
            val urls = ArrayList<Uri>()
            if (data.hasExtra("key-select-uris")) {
                data.getParcelableArrayListExtra<Uri>("key-select-uris")?.let {
                    urls.addAll(it)
                }
            }
            return urls
        }

        /**
         * The activity itself is passed as the context here, unlike initialize, which passes the
         * application context. The MIME type is always "image/png", whatever the file is.
         */
        fun insertCacheImage(context: AppCompatActivity, imagePath: String) {
            GalleryScope().launch {
                val repository = GalleryRepository.get(context)
                repository.insertCacheImage(imagePath, "image/png")
            }
        }

        /**
         * The defaults allow 1 to 9 items, media type 1 and 4K video. The camera button, the GIF
         * filter and the dark theme are always off, and finish-activity is always on. The caller's
         * bundle is nested under "args-select-bundle" only when it is not null. The result comes
         * back through the activity's onActivityResult with requestCode.
         */
        fun launchSelector(
            activity: Activity,
            requestCode: Int,
            minSelectCount: Int = 1,
            maxSelectCount: Int = 9,
            bundle: Bundle? = null,
            fullScreen: Boolean = false,
            containSample: Boolean = false,
            mediaType : Int = 1,
            contain4K : Boolean = true
        ) {
            val selectorIntent = Intent(activity, CGallerySelectActivity::class.java)
            val args = Bundle().apply {
                putInt("args-media-type", mediaType)
                putInt("args-max-select-count", maxSelectCount)
                putInt("args-min-select-count", minSelectCount)
                putBoolean("args-contain-video-4K", contain4K)
                putBoolean("args-finish-activity", true)
                bundle?.let {
                    putBundle("args-select-bundle", it)
                }
                putBoolean("key-full-screen", fullScreen)
                putBoolean("args-contain-camera-btn", false)
                putBoolean("args-contain-sample", containSample)
                putBoolean("args-filter-out-gif", false)
                putBoolean("args-dark-theme", false)
            }
            selectorIntent.putExtras(args)
            activity.startActivityForResult(selectorIntent, requestCode)
        }

        @JvmOverloads
        @JvmStatic
        fun openSelectorWithBundle(
            activity: Activity,
            requestCode: Int,
            bundle: Bundle? = null,
            fullScreen: Boolean = false,
            containSample: Boolean = false
        ) {
            // Allows exactly one pick, because min and max are both 1. It uses media type 2 with
            // 4K off. Full screen defaults to false here.
            launchSelector(
                activity = activity,
                requestCode = requestCode,
                minSelectCount = 1,
                maxSelectCount = 1,
                bundle = bundle,
                containSample = containSample,
                fullScreen = fullScreen,
                mediaType = 2,
                contain4K = false
            )
        }

        @JvmOverloads
        @JvmStatic
        fun openSelector(
            activity: Activity,
            requestCode: Int,
            minSelectCount: Int = 1,
            maxSelectCount: Int = 9,
        ) {
            // Always opens full screen and passes no extra bundle, so only the selection counts
            // vary.
            launchSelector(
                activity = activity,
                requestCode = requestCode,
                minSelectCount = minSelectCount,
                maxSelectCount = maxSelectCount,
                containSample = false,
                fullScreen = true,
                mediaType = 2,
                contain4K = false
            )
        }
    }
}
