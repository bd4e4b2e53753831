package install

import android.content.Context
import android.content.pm.PackageManager

object AppInstallChecker {
    @JvmStatic
    fun isInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
