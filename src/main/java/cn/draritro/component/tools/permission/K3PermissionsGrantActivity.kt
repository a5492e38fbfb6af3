/*
 * Holds a rationale check that returns false below Android 6.0, where
 * shouldShowRequestPermissionRationale does not exist.
 */
package cn.draritro.component.tools.permission

import android.app.Activity
import android.os.Build

class K3PermissionsGrantActivity : Activity() {
    companion object {
        @JvmStatic
        fun shouldShowRequestPermissionRationaleCompat(activity: Activity, permission: String): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)
        }
    }
}
