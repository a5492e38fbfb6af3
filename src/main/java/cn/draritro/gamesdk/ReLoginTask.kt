/*
 * Runnable that, when run, calls SdkCore's reLogin with the activity.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.framework.SdkCore

class ReLoginTask(private val activity: Activity) : Runnable {
    override fun run() {
        SdkCore.instance().reLogin(activity)
    }
}
