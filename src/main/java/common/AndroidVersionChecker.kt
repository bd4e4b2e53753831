package common

import android.os.Build
import android.os.Environment

/**
 * Android version checks and the well-known media folders the gallery sets up at start
 * (SimpleGalleryLauncher.initialize).
 */
object AndroidVersionChecker {
    @JvmStatic var privateDir: String? = null
    @JvmStatic var recycleBinDir: String? = null
    @JvmStatic var screenshotsDir: String? = null
    @JvmStatic var cameraDir: String? = null

    @JvmStatic val cameraPath: String
        get() = cameraDir ?: Environment.getExternalStorageDirectory().absolutePath + "/DCIM/Camera"
    @JvmStatic val screenshotsPath: String
        get() = screenshotsDir ?: Environment.getExternalStorageDirectory().absolutePath + "/Pictures/Screenshots"

    @JvmStatic fun isAndroidQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    @JvmStatic fun isAtLeastQ() = isAndroidQ()
    @JvmStatic fun isAndroidR() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    @JvmStatic fun isAndroidRPlus() = isAndroidR()
    @JvmStatic fun isAndroidROrLater() = isAndroidR()
    @JvmStatic fun isAtLeastR() = isAndroidR()
    /** From R on, files of the media store are changed through MediaStore requests only. */
    @JvmStatic fun isScopedStorage() = isAndroidR()
    @JvmStatic fun isScopedStorageEnforced() = isAndroidR()
    /** From Android 14 on, the user may grant access to selected photos only. */
    @JvmStatic fun isSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
