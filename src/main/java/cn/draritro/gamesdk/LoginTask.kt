/*
 * Runnable that, when run, calls SdkCore's login with the activity.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.framework.SdkCore

class LoginTask(private val activity: Activity) : Runnable {
    override fun run() {
        SdkCore.instance().login(activity)
    }
}
