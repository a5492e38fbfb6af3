/*
 * Runnable that, when run, passes the activity and role data to SdkCore's roleLogin.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.framework.SdkCore

class RoleLoginTask(private val activity: Activity, private val data: KKKGameRoleData) : Runnable {
    override fun run() {
        SdkCore.instance().roleLogin(activity, data)
    }
}
