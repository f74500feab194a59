package storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/**
 * A single-entry map; its value is true only when this process or its caller holds the permission.
 */
object PictureStorageHelper {
    /** Permission name to granted; storing to Pictures needs WRITE_EXTERNAL_STORAGE up to API 28. */
    fun getPermissionMap(ctx: Context): HashMap<String, Boolean> = hashMapOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE to
            (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    )
}
