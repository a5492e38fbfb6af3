/*
 * Runnable that, when run, passes the activity and user info to SdkCore's checkUserInfo.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo
import cn.draritro.gamesdk.framework.SdkCore

class CheckUserInfoTask(private val activity: Activity, private val info: KKKGameUserInfo) : Runnable {
    override fun run() {
        SdkCore.instance().checkUserInfo(activity, info)
    }
}
