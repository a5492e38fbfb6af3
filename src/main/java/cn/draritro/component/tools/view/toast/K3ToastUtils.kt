/*
 * Shows long toasts from any thread by handing the call to K3MainThreadExecutor; a null context or
 * message shows nothing.
 */
package cn.draritro.component.tools.view.toast

import android.content.Context
import android.widget.Toast
import cn.draritro.component.tools.thread.K3MainThreadExecutor

object K3ToastUtils {

    @JvmStatic
    fun showLong(context: Context?, msg: String?) {
        if (context == null || msg == null) {
            return
        }
        K3MainThreadExecutor.execute { Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
    }
}
