/*
 * Prepares notifications in two steps, both reached through the one instance(). initApp takes the
 * Application and, on Android 8.0 and later, creates a notification channel whose id is the
 * package name and whose visible name is the app name. init takes an Activity and, on Android 13
 * and later, asks for the notification-posting permission through PermissionUtil. It then only
 * logs whether any permission was granted. Below those API levels each step does nothing. The
 * permission answer reaches PermissionUtil through SdkCore.onRequestPermissionsResult.
 */
package cn.draritro.gamesdk.framework

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.util.PermissionUtil

class PushHandler private constructor() {

    fun initApp(application: Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(application.packageName, K3FileHelper.getAppName(application), NotificationManager.IMPORTANCE_DEFAULT)
            application.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    fun init(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtil.applyPermissionWithTips(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), object : PermissionCallBack {
                override fun checkPermissionResult(grantedPermission: Array<String>?, deniedPermission: Array<String>?) {
                    K3Logger.d("notification granted ${grantedPermission?.isNotEmpty()}")
                }
            }, "")
        }
    }

    companion object {
        private val instance = PushHandler()

        @JvmStatic
        fun instance(): PushHandler = instance
    }
}
