/*
 * Traces the route to each domain in parallel on K3ThreadManager's pool, using one single-probe
 * ping per TTL, and reports each domain's hop list when its trace ends. Runs are told apart by
 * taskId, and a worker reports only while its id is still current. stopTask or a new startTask
 * makes running() false, so an old trace stops before its next hop and its result is dropped.
 */
package cn.draritro.component.tools.network.trace

import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.thread.K3ThreadManager
import kotlin.jvm.JvmStatic

/**
 * 每个域名在后台线程中逐跳执行限定TTL的系统ping，到达目标即停止
 */
class K3TracerouteTaskManager private constructor() {

    private var domains: List<String> = ArrayList()
    private var callBack: K3TracerouteCallBack? = null
    private var taskId = 0
    private var doneCount = 0

    fun setDomains(domains: List<String>) {
        this.domains = ArrayList(domains)
    }

    fun setTraceCallBack(callBack: K3TracerouteCallBack?) {
        this.callBack = callBack
    }

    @Synchronized
    fun startTask() {
        val id = ++taskId
        doneCount = 0
        for (domain in domains) {
            K3ThreadManager.get().execute(Runnable {
                // Lets trace check between hops whether this run is still current.
                val result = trace(domain) { id == taskId }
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
        /**
         * A target that never answers yields at most 20 nodes.
         */
        private const val MAX_HOPS = 20
        /**
         * From "64 bytes from <ip>: icmp_seq=1 ttl=57 time=12.3 ms" it takes the ip and the delay
         * 12.3.
         */
        private val REPLY_REGEX = Regex("bytes from ([^\\s:]+).*time=([\\d.]+)")
        /**
         * A router's "From <ip> ... Time to live exceeded" line names the hop that dropped the
         * probe.
         */
        private val EXCEEDED_REGEX = Regex("^From (\\S+) .*Time to live exceeded")
        private val instance = K3TracerouteTaskManager()

        @JvmStatic
        fun get(): K3TracerouteTaskManager {
            return instance
        }

        private fun trace(domain: String, running: () -> Boolean): K3TracerouteResult {
            val result = K3TracerouteResult(domain)
            var ttl = 1
            while (ttl <= MAX_HOPS && running()) {
                var routeIp = "*"
                var delay = 0f
                // Starts at 2, so failing to start or read ping ends the trace after this hop.
                var exitCode = 2
                try {
                    // Taken before the process starts, so an exceeded hop's delay includes the
                    // process start-up time.
                    val start = System.nanoTime()
                    val process = ProcessBuilder("ping", "-n", "-c", "1", "-t", ttl.toString(), "-W", "1", domain)
                        .redirectErrorStream(true).start()
                    val output = process.inputStream.bufferedReader().readText()
                    exitCode = process.waitFor()
                    for (line in output.lines()) {
                        REPLY_REGEX.find(line)?.let {
                            routeIp = it.groupValues[1]
                            delay = it.groupValues[2].toFloat()
                        }
                        EXCEEDED_REGEX.find(line)?.let {
                            routeIp = it.groupValues[1]
                            // Exceeded lines carry no time, so elapsed nanoseconds are converted
                            // to ms; for example, 25,000,000 ns gives 25.0.
                            delay = (System.nanoTime() - start) / 1000000f
                        }
                    }
                } catch (e: Exception) {
                    K3Logger.d("traceroute $domain 失败：$e")
                }
                // Added even when nothing matched, so a silent hop keeps "*" and 0.
                result.nodeResults.add(K3TracerouteNodeResult(ttl, routeIp, delay))
                // 0: 目标已应答；2: 域名无法解析等错误，不再继续
                if (exitCode == 0 || exitCode == 2) {
                    break
                }
                // Any other exit code moves on to the next TTL.
                ttl++
            }
            return result
        }
    }
}
