package proxy

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference

/** What the app does when the gallery's picker comes up (set by the app at start). */
interface CGalleryCallback {
    fun onSelectActivityResume(activityWr: WeakReference<Activity?>, data: Bundle?)
}

class CallbackProxy(val cGalleryCallback: CGalleryCallback?)

/** Holds the app's gallery callbacks; null until the app sets them. */
object CallbackProxyHolder {
    @JvmStatic
    var callbackProxy: CallbackProxy? = null

    val generatedCGalleryCallbackProxy get() = callbackProxy

    @JvmStatic
    fun lifecycleScopeOf(fragment: Fragment): LifecycleCoroutineScope = fragment.lifecycleScope
}
