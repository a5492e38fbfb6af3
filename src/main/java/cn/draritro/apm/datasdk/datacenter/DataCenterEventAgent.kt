/*
 * Runs a self-rescheduling one-shot timer on a single daemon thread rather than a fixed-rate task,
 * so each beat can use a new gap. start, onDestroy and scheduleKeepAlive share the object lock.
 * The scheduler field both marks the agent as running and names the current executor.
 */
package cn.draritro.apm.datasdk.datacenter

import cn.draritro.apm.datasdk.DataCenterReporter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Reports the keep-alive heartbeat every DataCenterReporter.keepAliveGap seconds, at most
 * maxKeepAliveGap; the gap is read again before each beat, so a new server value applies.
 */
object DataCenterEventAgent {
    private var scheduler: ScheduledExecutorService? = null

    @JvmStatic
    @Synchronized
    fun start() {
        // Repeated starts do nothing until onDestroy clears the scheduler.
        if (scheduler != null) {
            return
        }
        // A daemon thread, so the timer never keeps the JVM alive.
        val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "datacenter-keepalive").apply { isDaemon = true } }
        scheduler = executor
        scheduleKeepAlive(executor)
    }

    @Synchronized
    private fun scheduleKeepAlive(executor: ScheduledExecutorService) {
        // After onDestroy or a restart this executor is stale, so the chain stops instead of
        // scheduling on a shut-down executor.
        if (executor !== scheduler) {
            return
        }
        // With keepAliveGap 300 and maxKeepAliveGap 60, the next beat comes after 60 seconds.
        val gap = minOf(DataCenterReporter.keepAliveGap, DataCenterReporter.maxKeepAliveGap).toLong()
        executor.schedule({
            try {
                DataCenterReporter.reportEvent(DataCenterEventKey.SDK_KEEPALIVE, -1, null)
            } finally {
                // Placed in finally so a failing report still schedules the next beat.
                scheduleKeepAlive(executor)
            }
        }, gap, TimeUnit.SECONDS)
    }

    @JvmStatic
    @Synchronized
    fun onDestroy() {
        // shutdownNow cancels the pending beat and interrupts one already running.
        scheduler?.shutdownNow()
        scheduler = null
    }
}
