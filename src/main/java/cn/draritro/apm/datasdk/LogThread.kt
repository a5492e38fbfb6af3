package cn.draritro.apm.datasdk

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Single consumer thread that drains the shared queue into the writer. It waits on the condition
 * while not initialized, and whenever the queue is empty.
 */
internal class LogThread(cacheLogQueue: ConcurrentLinkedQueue<LogModel>) : Thread() {
    /**
     * 队列
     */
    val queue: ConcurrentLinkedQueue<LogModel>

    /**
     * 是否正在处理中
     */
    @Volatile
    private var processing = false

    /**
     * 初始化完成
     */
    @Volatile
    private var initialized = false

    /**
     * 是否停止
     */
    @Volatile
    private var stopped = false

    /**
     * 添加锁
     */
    private val lock: ReentrantLock
    private val condition: Condition

    /**
     * writer
     */
    private val writer: LogUploader

    init {
        queue = cacheLogQueue
        lock = ReentrantLock()
        condition = lock.newCondition()
        writer = LogUploader()
    }

    /**
     * Does nothing before init, unless the thread is stopping. It skips the lock while the consumer
     * is marked busy, because a busy consumer checks the queue again before it waits.
     */
    fun signalWorker() {
        if (!initialized && !stopped) {
            return
        }
        if (!processing || stopped) {
            try {
                lock.lock()
                try {
                    condition.signal()
                } finally {
                    lock.unlock()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 停止线程
     */
    fun release() {
        // The flag is set before signalling, so a consumer woken here exits at the loop check
        // instead of polling again.
        stopped = true
        signalWorker()
        writer.destroy()
    }

    override fun run() {
        // 消费事件
        super.run()
        while (!stopped) {
            lock.lock()
            try {
                setProcessing(true)
                try {
                    if (initialized) {
                        val logModel = queue.poll()
                        if (logModel == null) {
                            setProcessing(false)
                            // A model queued while the consumer was still marked busy sent no
                            // signal, so the queue is checked again before waiting. await releases
                            // the lock while waiting. On wake-up the loop re-checks stopped and
                            // polls again.
                            if (queue.isEmpty()) condition.await()
                            setProcessing(true)
                        } else {
                            writer.handleLogModel(logModel)
                        }
                    } else {
                        setProcessing(false)
                        if (!initialized) condition.await()
                        setProcessing(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    setProcessing(false)
                }
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * 设置处理状态
     *
     * @param processing
     */
    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    /**
     * The writer is configured before initialized is set, so no item reaches an unconfigured
     * writer. Items queued before init are picked up by the signal below.
     */
    fun init(config: K3DataConfig?) {
        DataLog.log("LogThread init")
        writer.init(config)
        initialized = true
        DataLog.log("LogThread init end")
        if (queue.size > 0) {
            DataLog.log("LogThread 队列有日志，开始处理")
            signalWorker()
        }
    }
}
