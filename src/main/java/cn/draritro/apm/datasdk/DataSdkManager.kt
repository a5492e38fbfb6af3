/*
 * Serves as the process-wide entry point that passes log text, flush and upload commands and
 * real-time messages to two background worker threads through concurrent queues. The single
 * instance is created lazily under a synchronized accessor, and its constructor starts both
 * threads before init has supplied any configuration. init then validates the config, sets up
 * DataLog and DataManager, loads the stored consent flag and hands the config to both workers.
 * Each enqueue method adds a model and then signals the owning thread. Size limits apply only to
 * send and addLog; flush and upload commands are always queued.
 */
package cn.draritro.apm.datasdk

import android.app.Activity
import android.text.TextUtils
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.LogModelType
import cn.draritro.apm.datasdk.entity.RoleInfo
import cn.draritro.apm.datasdk.entity.UserInfo
import cn.draritro.component.tools.file.K3FileHelper
import java.util.concurrent.ConcurrentLinkedQueue

class DataSdkManager {

    companion object InstanceHolder{
        private var instance : DataSdkManager? = null

        @JvmStatic
         @Synchronized
        private fun ensureInstance(): DataSdkManager {
            if (instance == null) {
                instance = DataSdkManager()
            }
            return instance!!
        }
        @JvmStatic
        fun getInstance(): DataSdkManager {
            return ensureInstance()
        }

        const val VERSION = "1.0.0"
     }

    private var agreed = false // 用户是否同意使用该SDK

    /**
     * The queues themselves are unbounded; send and addLog enforce realtimeCapacity and
     * logCapacity by checking size before adding.
     */
    private val realtimeQueue: ConcurrentLinkedQueue<RealTimeSendModel> = ConcurrentLinkedQueue()
    private val logQueue: ConcurrentLinkedQueue<LogModel> = ConcurrentLinkedQueue()

    /**
     * Defaults used until init copies maxRealtimeQueueSize and maxLogQueueSize from the config;
     * any failed validation in init leaves them at 500 and 200.
     */
    private var realtimeCapacity = 500
    private var logCapacity = 200

    // 实时消息发送任务
    private var realtimeSendThread: RealTimeSendThread? = null

    // 日志处理（写入&&上传）任务
    private var logThread: LogThread? = null


    /**
     * Both workers start as soon as the singleton is built, so the queues can receive work before
     * init has configured either thread.
     */
    init {
        // 启动实时发送线程
        realtimeSendThread = RealTimeSendThread(realtimeQueue).apply {
            name = "realtime-send-thread"
        }
        realtimeSendThread?.start()

        // 启动日志处理线程
        logThread = LogThread(logQueue).apply {
            name = "log-thread"
        }
        logThread?.start()
    }

    /**
     * 销毁SDK运行环境
     */
    fun onDestroy() {
        DataLog.log("dataSdk onDestroy", true)
        realtimeSendThread?.release()
        logThread?.release()
    }

    /**
     * 写入日志并上传
     */
    fun flushAndUploadLog(logEvent: LogEvent?) {
        DataLog.log("dataSdk flushAndUploadLog " + logEvent?.name?.lowercase(), true)

        // Added with no capacity check, so a flush-and-upload command is never dropped even when
        // logQueue already holds logCapacity entries.
        logQueue.add(LogModel(type = LogModelType.FLUSH_UPLOAD, logEvent = logEvent))
        logThread?.signalWorker()
    }

    /**
     * 写入日志
     */
    fun flushLog() {
        DataLog.log("dataSdk flushLog", true)

        logQueue.add(LogModel(type = LogModelType.FLUSH))
        logThread?.signalWorker()
    }

    /**
     * 上传日志
     */
    fun uploadLog(logEvent: LogEvent?) {
        DataLog.log("dataSdk uploadLog " + logEvent?.name?.lowercase(), true)

        logQueue.add(LogModel(type = LogModelType.UPLOAD, logEvent = logEvent))
        logThread?.signalWorker()
    }

    /**
     * 初始化SDK
     */
    fun init(config: K3DataConfig?) {
        DataLog.log("dataSdk init", true)
        // Checks run in order and the first failing branch logs and returns, leaving consent,
        // capacities and both workers unconfigured; e.g. a config whose packageInfo has gameId and
        // packageId but an empty channelName stops at the fourth branch.
        when{
            config == null ->{
                DataLog.log("dataSdk init fail, cause K3DataConfig is null")
                return
            }
            config.context == null -> {
                DataLog.log("dataSdk init fail, cause K3DataConfig.context is null")
                return
            }
            config.packageInfo == null -> {
                DataLog.log("dataSdk init fail, cause K3DataConfig.packageInfo is null")
                return
            }
            TextUtils.isEmpty(config.packageInfo?.gameId)
                    || TextUtils.isEmpty(config.packageInfo?.channelName)
                    || TextUtils.isEmpty(config.packageInfo?.packageId) -> {
                DataLog.log("dataSdk init fail, cause gameId|channelName|packageId is empty")
                return
            }
            else ->{
                DataLog.setup(config.isDebug, config.isLogEnabled)

                // Reads back the flag that onUserAgreed stores under the same file name and key,
                // so consent given in an earlier session makes agreed true from init on.
                agreed = K3FileHelper.getBoolFromSp(config.context, "kkk_data", "zzzzzz")

                // DataManager starts with the stored consent state here; onUserAgreed calls
                // initSdk again with true once the user agrees.
                DataManager.initSdk(config.context, agreed)
                DataManager.packageInfo = config.packageInfo

                realtimeCapacity = config.maxRealtimeQueueSize
                logCapacity = config.maxLogQueueSize

                // 实时消息初始化
                realtimeSendThread?.init(config)

                //日志消息初始化
                logThread?.init(config)
            }
        }
    }

    /**
     * 当用户同意使用SDK
     */
    fun onUserAgreed(context: Activity?) {
        DataLog.log("dataSdk onUserAgreed", true)

        // The flag is written through DataManager.context, not the Activity argument; agreed
        // itself is not set to true here, so each later call writes the flag again.
        if (!agreed) {
            K3FileHelper.setBoolToSp(DataManager.context, "kkk_data", "zzzzzz", true)
        }
        //以已同意状态初始化
        DataManager.initSdk(context, true)
    }

    /**
     * 实时消息发送
     */
    fun send(model: RealTimeSendModel?) {
        DataLog.debug("dataSdk send")
        if (model == null) {
            DataLog.log("send传入参数不能为空")
            return
        }

        // Over capacity the model is discarded, yet the worker is still signaled; e.g. with
        // capacity 500 and 500 models waiting, the 501st is logged and dropped.
        if (realtimeQueue.size < realtimeCapacity) {
            realtimeQueue.add(model)
        } else {
            DataLog.log("超出实时发送缓存队列最大容量${realtimeCapacity}，丢弃该发送数据")
        }
        realtimeSendThread?.signalWorker()
    }

    /**
     * 日志写入
     */
    fun addLog(content: String?) {
        DataLog.debug("dataSdk addLog")

        if (content == null) {
            DataLog.log("addLog传入参数不能为空")
            return
        }

        // Only WRITE commands are capped; with logCapacity 200 and 200 entries queued, the new
        // content is logged and discarded.
        if (logQueue.size < logCapacity) {
            logQueue.add(LogModel(type = LogModelType.WRITE, content = content))
        } else {
            DataLog.log("超出日志缓存队列最大容量${logCapacity}，丢弃该日志")
        }
        logThread?.signalWorker()
    }

    /**
     * 设置用户信息
     */
    fun setUserInfo(user: UserInfo?) {
        DataManager.userInfo = user
        // saveUserId gets the same value as userInfo, including null when the caller clears the
        // user.
        DataManager.saveUserId(user)
    }

    /**
     * 设置账号信息
     */
    fun setRoleInfo(role: RoleInfo?) {
        DataManager.roleInfo = role
    }

}
