/*
 * Builds two preference stores: one encrypted with a key held by the Android keystore, and the
 * app's default shared preferences. The companion hands out one lazily created instance.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class PrefsManager(context: Context) {

    val encryptedPrefs: SharedPreferences

    val defaultPrefs: SharedPreferences

    init {
        // If creating the key or the encrypted store throws, this falls back to the default
        // preferences, so encryptedPrefs and defaultPrefs then refer to the same store.
        encryptedPrefs = try {
            val spec = MasterKeys.AES256_GCM_SPEC
            val mainKeyAlias: String = MasterKeys.getOrCreate(spec)
            EncryptedSharedPreferences.create(
                "encrypted_prefs",
                mainKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            PreferenceManager.getDefaultSharedPreferences(context)
        }
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /** The names other screens read the stores by: the private PIN is kept in the encrypted one. */
    val preferences get() = defaultPrefs
    val prefs get() = defaultPrefs
    val sharedPreferences get() = encryptedPrefs

    companion object {

        private var instance: PrefsManager? = null

        /**
         * Synchronized so that racing first calls build only one instance; only the first caller's
         * context is used.
         */
        @Synchronized
        fun getInstance(context: Context): PrefsManager {
            if (instance == null) {
                instance = PrefsManager(context)
            }
            return instance!!
        }

        fun get(context: Context) = getInstance(context)

        /**
         * Returns the companion object itself, so factory.getInstance(context) is the same call as
         * getInstance(context).
         */
        val factory get() = this
    }
}
