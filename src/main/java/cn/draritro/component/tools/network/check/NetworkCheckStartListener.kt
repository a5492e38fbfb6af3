/*
 * Handles the click on the tips dialog: it closes the shared dialog and opens
 * K3NetworkCheckActivity with the failed url.
 */
package cn.draritro.component.tools.network.check

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.draritro.component.tools.log.K3Logger

/**
 * 网络检测
 */
internal class NetworkCheckStartListener(private val activity: Activity, private val url: String?) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        if (K3NetworkCheckUtils.tipsDialog.isShowing) {
            K3NetworkCheckUtils.tipsDialog.dismiss()
        }
        K3Logger.d("开始网络诊断")
        val intent = Intent()
        intent.setClass(activity, K3NetworkCheckActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("url", url)
        // These extras are read from K3NetworkCheckUtils at click time, so the current network
        // type, operator, user id, guid and scenario description are sent.
        intent.putExtra("net", K3NetworkCheckUtils.netType)
        intent.putExtra("operator", K3NetworkCheckUtils.operatorType)
        intent.putExtra("userID", K3NetworkCheckUtils.userID)
        intent.putExtra("guid", K3NetworkCheckUtils.guid)
        intent.putExtra("domainDescription", K3NetworkCheckUtils.domainDescription)
        activity.startActivity(intent)
    }
}
