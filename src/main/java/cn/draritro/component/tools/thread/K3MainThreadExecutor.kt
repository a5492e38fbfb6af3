/*
 * Sends work to the main thread through one Handler. When called on the main thread, it runs the
 * work inline, ahead of anything posted earlier.
 */
package cn.draritro.component.tools.thread

import android.os.Handler
import android.os.Looper

object K3MainThreadExecutor {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs at once on the main thread, else posts to it.
     */
    @JvmStatic
    fun execute(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }
}
