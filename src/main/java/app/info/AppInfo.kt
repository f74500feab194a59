/*
 * Holds app and request metadata in mutable string fields with defaults; companion helpers read
 * the package name and version name through the Android PackageManager.
 */
package app.info

import android.content.Context
import android.content.pm.PackageManager

class AppInfo {
    /**
     * Set of helper functions to read data from the android system
     */
    companion object AppInfoReader {
        var cachedPackageName = ""
        var instance: AppInfo? = null

        @Throws(PackageManager.NameNotFoundException::class)
        fun getPackageName(context: Context): String {
            // A non-empty cachedPackageName is returned unchanged; otherwise the name is looked up
            // through PackageManager.getPackageInfo, and a null name becomes an empty string.
            var cachedPackageName = cachedPackageName
            if (cachedPackageName.isEmpty()) {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                cachedPackageName = packageInfo.packageName ?: ""
            }
            return cachedPackageName
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getVersionName(context: Context?): String {
            var versionName = ""
            val packageName = context?.packageName
            val packageManager: PackageManager? = context?.packageManager
            val info = if (packageName != null && packageManager != null) {
                packageManager.getPackageInfo(packageName, 0)
            } else {
                null
            }
            if (info != null) {
                versionName = info.versionName ?: ""
            }
            return versionName
        }
    }

    var versionName = ""
    var packageName = ""
    var params: HashMap<String, String> = hashMapOf()
    var sdkName = ""
    /**
     * Version parts default to "1" and "0" until a caller sets them.
     */
    var majorVersion = "1"
    var minorVersion = "0"
    var clientId: String = ""
    var appKey: String = ""
    var ifa = ""
    var dnt = "1"
    var lmt = ""
    var latitude = ""
    var longitude = ""
    var storeUrl = ""
    var appName = ""
    var expiry: String = "900"
}
