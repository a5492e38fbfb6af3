/*
 * Pings every domain in parallel on K3ThreadManager's pool and reports each result as it finishes.
 * Set the domains and the callback before calling startTask. Each run takes a new taskId, and a
 * worker reports only while that id is still current. So stopTask or a new startTask silences
 * older workers, although their pings still run to completion.
 */
package cn.draritro.component.tools.network.ping

import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.thread.K3ThreadManager
import kotlin.jvm.JvmStatic

/**
 * 每个域名在后台线程中执行系统ping，解析输出后回调
 */
class K3PingTaskManager private constructor() {

    private var domains: List<String> = ArrayList()
    private var callBack: K3PingCallBack? = null
    private var taskId = 0
    /**
     * Reset each run and passed to the callback; for example, count 4 arrives after the last of 4
     * domains.
     */
    private var doneCount = 0

    fun setDomains(domains: List<String>) {
        this.domains = ArrayList(domains)
    }

    fun setPingCallBack(callBack: K3PingCallBack?) {
        this.callBack = callBack
    }

    @Synchronized
    fun startTask() {
        val id = ++taskId
        doneCount = 0
        for (domain in domains) {
            K3ThreadManager.get().execute(Runnable {
                val result = ping(domain)
                // Uses the same lock as startTask and stopTask, so the id test and the count
                // increase happen together. The callback runs on the worker thread while holding
                // this lock.
                synchronized(this) {
                    if (id == taskId) {
                        doneCount++
                        callBack?.onFinished(result, doneCount)
                    }
                }
            })
        }
    }

    @Synchronized
    fun stopTask() {
        taskId++
    }

    companion object {
        private const val COUNT = 4
        private val IP_REGEX = Regex("^PING \\S+ \\(([^)]+)\\)")
        private val LOSS_REGEX = Regex("([\\d.]+)% packet loss")
        private val RTT_REGEX = Regex("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/")
        private val instance = K3PingTaskManager()

        @JvmStatic
        fun get(): K3PingTaskManager {
            return instance
        }

        @JvmStatic
        fun ping(domain: String): K3PingResult {
            val result = K3PingResult(domain)
            try {
                // -n skips reverse lookup, -c sends COUNT probes, and -W waits up to one second
                // for each reply. stderr is merged into stdout so errors go through the same
                // parse.
                val process = ProcessBuilder("ping", "-n", "-c", COUNT.toString(), "-W", "1", domain)
                    .redirectErrorStream(true).start()
                // Reads all output before waitFor, so the pipe stays drained and ping cannot stall
                // on a full buffer.
                val output = process.inputStream.bufferedReader().readText()
                process.waitFor()
                for (line in output.lines()) {
                    IP_REGEX.find(line)?.let { result.ipv4 = it.groupValues[1] }
                    LOSS_REGEX.find(line)?.let { result.lossPercent = it.groupValues[1] + "%" }
                    // For example, "= 10.1/12.3/15.0/1.2 ms" gives min 10.1, avg 12.3 and max
                    // 15.0.
                    RTT_REGEX.find(line)?.let {
                        result.minDelay = it.groupValues[1].toFloat()
                        result.avgDelay = it.groupValues[2].toFloat()
                        result.maxDelay = it.groupValues[3].toFloat()
                    }
                }
            } catch (e: Exception) {
                K3Logger.d("ping $domain 失败：$e")
            }
            return result
        }
    }
}
