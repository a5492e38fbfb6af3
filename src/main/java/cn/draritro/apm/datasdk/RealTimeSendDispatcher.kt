/*
 * Runs real-time send jobs on a fixed thread pool that is created lazily on the first send. The
 * pool size is read from the config, but only if applyConfig runs before the first send creates
 * the pool. A model without its own runnable gets a default one built from its url, bytes and
 * response, and only when the url is non-empty.
 */
package cn.draritro.apm.datasdk

import android.text.TextUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 实时发送调度器
 *
 */
internal class RealTimeSendDispatcher {
    private var executor: ExecutorService? = null
    private var threadCount = 1

    fun applyConfig(config: K3DataConfig?) {
        // A null config gives one thread.
        threadCount = config?.getRealTimeSendThreadCount() ?: 1
    }

    fun send(model: RealTimeSendModel?) {
        if (model == null) {
            return
        }
        if (model.realTimeSendRunnable == null) {
            DataLog.log("use DefaultRealTimeSendRunnable")
            if (TextUtils.isEmpty(model.url)) {
                DataLog.log("send fail, cause RealTimeSendModel.url is empty")
                return
            }
            model.realTimeSendRunnable = RealTimeSendRunnable(model.url, model.dataBytes, null, model.response)
        } else {
            DataLog.log("use custom RealTimeSendRunnable")
        }

        // 创建线程池
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount)
        }

        // 调用runnable执行
        executor?.execute(model.realTimeSendRunnable)
    }
}
