/*
 * Runnable that, when run, passes the activity and charge info to SdkCore's charge.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.framework.SdkCore

class ChargeTask(private val activity: Activity, private val info: KKKGameChargeInfo) : Runnable {
    override fun run() {
        SdkCore.instance().charge(activity, info)
    }
}
