/*
 * Runnable that, when run, calls SdkCore's showExitView with the activity.
 */
package cn.draritro.gamesdk

import android.app.Activity
import cn.draritro.gamesdk.framework.SdkCore

class ShowExitViewTask(private val activity: Activity) : Runnable {
    override fun run() {
        SdkCore.instance().showExitView(activity)
    }
}
