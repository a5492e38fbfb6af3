/*
 * Moves queued RealTimeSendModel items to a RealTimeSendDispatcher one at a time on this thread.
 * Producers add to the concurrent queue and then call signalWorker. init must run with the config
 * before anything is polled, and release ends the loop.
 */
package cn.draritro.apm.datasdk

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * Single consumer thread that drains the real-time queue into the dispatcher. Like LogThread, it
 * waits while not initialized and whenever the queue is empty.
 */
internal class RealTimeSendThread(private val queue: ConcurrentLinkedQueue<RealTimeSendModel>) : Thread() {
    private val lock = ReentrantLock()
    /**
     * Signals are sent only while holding lock, and the worker holds it from poll until await, so
     * a signal that follows an enqueue can't be missed.
     */
    private val condition = lock.newCondition()
    private val dispatcher = RealTimeSendDispatcher()

    @Volatile
    private var initialized = false

    @Volatile
    private var stopped = false

    fun init(config: K3DataConfig?) {
        dispatcher.applyConfig(config)
        // Set before the signal so the woken worker starts polling.
        initialized = true
        signalWorker()
    }

    fun signalWorker() {
        // Before init, and unless released, nothing is signalled, since the worker wouldn't poll
        // anyway.
        if (!initialized && !stopped) {
            return
        }
        lock.lock()
        try {
            condition.signal()
        } finally {
            lock.unlock()
        }
    }

    fun release() {
        // Set before the signal so the woken worker sees it and leaves the loop.
        stopped = true
        signalWorker()
    }

    override fun run() {
        while (!stopped) {
            lock.lock()
            try {
                val model = if (initialized) queue.poll() else null
                if (model == null) {
                    // await releases lock while waiting; an interrupt lands in the catch, and the
                    // loop goes on.
                    condition.await()
                } else {
                    // The send runs with lock held, so callers of signalWorker wait until it
                    // returns.
                    dispatcher.send(model)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                lock.unlock()
            }
        }
    }
}
