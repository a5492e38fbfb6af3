/*
 * Requests only the permissions not yet granted and matches the system's answer back to the caller
 * by request code. applyPermissionWithTips stores the callback and the already-granted list under
 * a fresh code. The activity must forward onRequestPermissionsResult here, which merges both lists
 * and calls back once.
 */
package cn.draritro.gamesdk.base.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.api.PermissionCallBack

object PermissionUtil {
    private class PendingRequest(val back: PermissionCallBack, val granted: List<String>)

    /**
     * Each request takes the next code, for example 0x3E00 and then 0x3E01.
     */
    private var nextRequestCode = 0x3E00
    private val pending = HashMap<Int, PendingRequest>()

    @JvmStatic
    fun applyPermissionWithTips(activity: Activity, permissions: Array<String>?, back: PermissionCallBack, tips: String) {
        val all = permissions ?: emptyArray()
        val (granted, notGranted) = all.partition { isGranted(activity, it) }
        if (notGranted.isEmpty()) {
            // When nothing needs asking, everything is reported as granted at once, with no toast.
            back.checkPermissionResult(all, emptyArray())
            return
        }
        if (tips.isNotEmpty()) {
            K3ToastUtils.showLong(activity, tips)
        }
        val requestCode = nextRequestCode++
        pending[requestCode] = PendingRequest(back, granted)
        K3Logger.d("request $requestCode $notGranted")
        activity.requestPermissions(notGranted.toTypedArray(), requestCode)
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: Array<Int>) {
        // Unknown or already-answered codes are ignored, so each callback fires at most once.
        val request = pending.remove(requestCode) ?: return
        val granted = ArrayList(request.granted)
        val denied = ArrayList<String>()
        // A missing result at an index counts as denied. For example, asking for B and C with
        // results [granted] gives B granted and C denied.
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        K3Logger.d("granted $granted denied $denied")
        request.back.checkPermissionResult(granted.toTypedArray(), denied.toTypedArray())
    }

    private fun isGranted(activity: Activity, permission: String): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
}
