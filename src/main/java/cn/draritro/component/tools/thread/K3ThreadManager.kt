/*
 * One shared cached thread pool that starts threads on demand and reuses idle ones, so tasks never
 * queue behind a busy worker.
 */
package cn.draritro.component.tools.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work on a shared pool of background threads.
 */
class K3ThreadManager private constructor() {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val instance = K3ThreadManager()

        @JvmStatic
        fun get(): K3ThreadManager = instance
    }
}
