/*
 * Opens the system settings page for this app, addressed by a package: URI built from its package
 * name.
 */
package cn.draritro.component.tools.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object K3PermissionUtils {
    @JvmStatic
    fun goSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
