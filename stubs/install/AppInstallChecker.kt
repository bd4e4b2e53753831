package install

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Stand-in for the promotion SDK's app checks: whether a package is installed (asked of the package
 * manager), the store page of this app, and the SDK's switches for its gift entries, which are off
 * because it loads no list of promoted apps.
 */
object AppInstallChecker {
    @JvmStatic
    fun isInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Whether the SDK's promotion data (app list, icons) may be set up. */
    @JvmStatic
    fun isInitAllowed(context: Context) = true

    @JvmStatic
    fun isGiftAvailable(context: Context?) = true

    @JvmStatic
    fun isEnabled(context: Context) = false

    /** Opens this app's page in the store app, or on the web without one. */
    @JvmStatic
    fun openStoreListing(context: Context) {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
