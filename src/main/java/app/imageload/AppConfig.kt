package app.imageload

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import config.ConfigHolder

/** App-wide settings, fragment transactions and the limit toast's throttle shared by the gallery's screens. */
object AppConfig {
    @JvmField var lastToastTime = 0L
    /** The China build: content comes from the China hosts. */
    @JvmField var isChinaVersion = false
    /** The user is in the China region: downloads use the China storage hosts. */
    @JvmField var isChinaRegion = false

    /** What the host app configures for the editor. */
    private val holder = ConfigHolder()

    @JvmStatic fun getHolder() = holder

    @JvmStatic fun getInstance() = holder

    @JvmStatic fun getConfigHolder() = holder

    /** The editor's photo services: its picker opens the gallery for one photo. */
    private val photoServices = object : services.PhotoServices {
        override fun getImagePicker() = picker.ImagePicker { activity, _, requestCode ->
            com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher.openSelector(activity, requestCode, 1, 1)
        }
    }

    @JvmStatic fun getPhotoServices(): services.PhotoServices = photoServices

    @JvmStatic fun dpToPx(context: android.content.Context, dp: Float) = o5.NetworkUtils.dpToPx(context, dp)

    /** Runs [block] in one transaction, committed allowing state loss when [allowStateLoss]. */
    inline fun transact(fm: FragmentManager, allowStateLoss: Boolean, block: FragmentTransaction.() -> Unit) {
        val transaction = fm.beginTransaction()
        transaction.block()
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    inline fun forEachFragment(fm: FragmentManager, action: (Fragment) -> Unit) = fm.fragments.forEach(action)
}

inline fun FragmentManager.addFragment(allowStateLoss: Boolean, block: FragmentTransaction.() -> Unit) =
    AppConfig.transact(this, allowStateLoss, block)

inline fun FragmentManager.forEachFragment(action: (Fragment) -> Unit) = AppConfig.forEachFragment(this, action)
