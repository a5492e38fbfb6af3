/*
 * Runnable that, when run, passes the activity and role data to SdkCore's roleCreate.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.framework.SdkCore

class RoleCreateTask(private val activity: Activity, private val data: KKKGameRoleData) : Runnable {
    override fun run() {
        SdkCore.instance().roleCreate(activity, data)
    }
}
