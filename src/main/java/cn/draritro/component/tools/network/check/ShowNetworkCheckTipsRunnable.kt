/*
 * Builds and shows the network-trouble prompt and keeps it in K3NetworkCheckUtils.tipsDialog, so
 * the cancel button can dismiss that same instance. The confirm button hands the activity and url
 * to NetworkCheckStartListener.
 */
package cn.draritro.component.tools.network.check

import android.app.Activity
import android.view.View
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog

/**
 * 显示网络检测提示框：确定进入网络诊断，取消后5分钟内不再提示
 */
internal class ShowNetworkCheckTipsRunnable(private val activity: Activity, private val url: String?) : Runnable {

    /**
     * Creates and shows a Dialog, so it must run on the main thread.
     */
    override fun run() {
        K3NetworkCheckUtils.tipsDialog = K3TipsConfirmDialog(
            activity,
            "温馨提示",
            "当前网络访问异常，是否进行网络诊断？",
            "确定",
            "取消",
            NetworkCheckStartListener(activity, url),
            View.OnClickListener {
                K3NetworkCheckUtils.tipsDialog.dismiss()
                // Records the cancel moment in milliseconds since the epoch.
                K3NetworkCheckUtils.lastCancelTime = System.currentTimeMillis()
            }
        )
        K3NetworkCheckUtils.tipsDialog.show()
    }
}
