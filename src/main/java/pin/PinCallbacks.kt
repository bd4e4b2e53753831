package pin

import androidx.fragment.app.Fragment

/** What the PIN screen tells a grid that asked to make items private. */
interface PrivateLockListener {
    /** A PIN was set (or entered): the items may go to the private album. */
    fun onPrivateEncryptRequested()
    fun isLockFragmentShowing(): Boolean
    fun isPrivateEnabled(): Boolean?
    fun getLockFragment(): Fragment?
}

/** What the PIN screen tells the detail screen that embeds it. */
interface PrivateCallback {
    fun isChangeMode(): Boolean?
    fun onPasswordVerified()
    fun getHostFragment(): Fragment?
    fun isCloseEnabled(): Boolean
}

/** A host of the PIN screen that keeps the private album's PIN itself. */
interface DetailCallbacks {
    fun getPrivatePassword(): String?
    fun savePrivatePassword(value: String?)
    fun isImmersiveMode(): Boolean
    fun onDetailReady()
}
