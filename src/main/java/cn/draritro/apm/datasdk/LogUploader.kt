/*
 * Buffers log text in a native packet store, flushes it to disk and ships the current packet to
 * the Aliyun SLS producer client in fixed-size batches. init prepares the packet directory and
 * requests credentials from DataCenterReporter; its callback either builds or refreshes the
 * producer client through resetSecurityToken or schedules a delayed retry. handleLogModel handles
 * each queued command: WRITE adds to an estimated byte count, flush commands or a crossed
 * threshold flush the store, and upload commands or a full store call sendPacketLog. The sending
 * flag, pendingPackets and waitingEvent link sendPacketLog to onSendResult, which deletes the
 * packet after its last batch succeeds and replays any event deferred in the meantime.
 */
package cn.draritro.apm.datasdk

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cn.draritro.apm.datasdk.datacenter.DataCenterEventAgent
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.LogModelType
import cn.draritro.apm.datasdk.protocol.ProtocolNativeImpl
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerResult
import java.io.File

class LogUploader {
    /**
     * Compared against pendingBytes, which is an estimate; e.g. 34,134 written chars count as
     * 102,402 bytes, just over 102,400, and force a flush.
     */
    private val flushThreshold = 100 * 1024 // 写入日志阈值，100KB，超过之后才开始写入
    /**
     * Checked against getLogSize after each flush, and exceeding it triggers an upload tagged
     * REACH_MAX; init gives the packet store twice this value.
     */
    private val maxStorageBytes = 20 * 1024 * 1024  // 本地日志存储最大值，20M
    /**
     * Reset to 0 only when a flush actually runs; while sending is true it keeps growing.
     */
    private var pendingBytes = 0 // 待刷新的数据大小
    /**
     * Batches are cut by character count, not encoded bytes; e.g. 1,000,000 chars are sent as
     * 409,600 + 409,600 + 180,800.
     */
    private val maxBatchBytes: Int = 400 * 1024 // 阿里分批发日志最大负载
    private var logStorage: LogStorage = ProtocolNativeImpl.newInstance() // 日志管理
    private var dataConfig: K3DataConfig? = null
    private lateinit var uploadCallback: UploadCallback // 获取数据中台接口回调
    /**
     * Counts delayed retries only and goes back to 0 on every non-delayed fetch, so at most three
     * delayed retries follow each fresh fetch.
     */
    private var retryCount = 0 // 获取数据中台接口失败重试次数

    // 阿里日志SDK相关
    private var securityConfig: SecurityConfig? = null
    private var producerConfig: LogProducerConfig? = null
    private var producerClient: LogProducerClient? = null
    // 阿里日志SDK发送&&鉴权相关（线程基本安全变量）
    @Volatile
    private var sending = false // 是否处于发送日志的锁定阶段（发送日志中不可再发送，只处理是否要更换token）
    @Volatile
    private var pendingPackets = 0 // 待发送成功的批数
    @Volatile
    private var tokenValid = true // 当前的token是否有效，无效时尝试重新获取token
    @Volatile
    private var waitingEvent: LogEvent? = null // 等待发送的事件（sending=true之后产生的上报都需要保存，留待下次发送）


    fun init(config: K3DataConfig?) {
        config ?: return
        dataConfig = config

        // 检查packetDirPath有效性
        if (TextUtils.isEmpty(config.packetDirPath)) {
            // The default is written back into the config so that every later reader of
            // packetDirPath sees the same directory.
            config.packetDirPath = config.context?.filesDir?.absolutePath + "/k3log"
        }

        DataLog.debug("HandleLogAction init. packetDirPath：${config.packetDirPath}")

        val packetDir = File(config.packetDirPath)
        if (!packetDir.exists()) {
            packetDir.mkdirs()
        }

        logStorage.setDebug(config.isDebug)
        logStorage.setPacketDir(config.packetDirPath, maxStorageBytes * 2)
        logStorage.setMaxFileCount(config.maxFileCount)

        // A successful result with credentials builds or refreshes the producer client; any other
        // result falls back to the delayed retry path.
        uploadCallback = object : UploadCallback {
            override fun onConfigResult(isSucceed: Boolean, aliConfig: SecurityConfig?) {
                if (isSucceed && aliConfig != null) {
                    resetSecurityToken(aliConfig)
                } else {
                    uploadPendingLogs(true)
                }
            }

        }

        // 在初始化过程中补发之前未发送成功的日志（重刷）
        uploadPendingLogs()
    }

    /**
     * 发送之前积攒的日志
     *  @param delayRetry true：只有报错时候才重试，默认重试3次，延时10s。false：直接上传
     */
    private fun uploadPendingLogs(delayRetry: Boolean = false) {
        // Each failed fetch schedules one retry on the main looper 10 s later, up to three; after
        // the third, nothing is scheduled until a non-delayed call such as a later init or an auth
        // error in onSendResult.
        if (delayRetry) {
            if (retryCount < 3) {
                retryCount++
                Handler(Looper.getMainLooper()).postDelayed({
                    retryUpload()
                }, 10 * 1000)
            }
        } else {
            retryCount = 0
            DataCenterReporter.fetchReportConfig(dataConfig?.packageInfo, uploadCallback)
        }
    }

    /**
     * 再次发起数据中台请求
     */
    private fun retryUpload() {
        DataCenterReporter.fetchReportConfig(dataConfig?.packageInfo, uploadCallback)
    }

    /**
     * 销毁环境：打点Agent销毁
     */
    fun destroy() {
        DataCenterEventAgent.onDestroy()
    }

    /**
     * 日志写入或上传
     */
    fun handleLogModel(model: LogModel?) {
        if (dataConfig == null || model == null) {
            return
        }

        if (model.type == LogModelType.WRITE) {
            logStorage.write(model.content)
            // Estimates three bytes per char; e.g. a 100-char entry adds 300 toward
            // flushThreshold.
            pendingBytes += model.content.length * 3
        }

        var isLogFull = false
        // 写入日志
        if (model.type == LogModelType.FLUSH
            || model.type == LogModelType.FLUSH_UPLOAD
            || pendingBytes > flushThreshold
        ) {
            DataLog.debug("刷新日志")

            // No flush happens while a packet upload is in flight, so written entries keep
            // accumulating and pendingBytes is not reset until a later qualifying command finds
            // sending false.
            if (!sending) {
                logStorage.flush()
                pendingBytes = 0

                if (logStorage.getLogSize() > maxStorageBytes) {
                    isLogFull = true
                    // A caller-supplied event is kept; only a command without one is tagged
                    // REACH_MAX.
                    if (model.logEvent == null) {
                        model.logEvent = LogEvent.REACH_MAX
                    }
                }
            }

        }

        // 上传日志
        if (model.type == LogModelType.UPLOAD || model.type == LogModelType.FLUSH_UPLOAD || isLogFull) {
            DataLog.debug("上传日志")

            sendPacketLog(model.logEvent)
        }
    }

    /**
     * 阿里云上传日志
     *
     * @param logEvent 上传事件
     */
    private fun sendPacketLog(logEvent: LogEvent?) {
        // Before the first credentials arrive the event is parked, and resetSecurityToken sends it
        // once the client is built; only one event is kept, so a later call overwrites an earlier
        // one.
        if (producerClient == null) {
            DataLog.debug("阿里云SDK未初始化，待初始化后再发送日志包")
            waitingEvent = logEvent // 待下次上传
            return
        }

        DataLog.debug("sendPacketLog")

        val filePath = logStorage.getPacketPath()
        if (filePath.isNullOrEmpty()) {
            DataLog.debug("sendPacketLog fail, logPath return empty")
            return
        }

        val logFile = File(filePath)
        if (!logFile.exists() || !logFile.isFile) {
            DataLog.debug("sendPacketLog fail, logFile not exist or is not file")
            return
        }

        // Checked only after the packet file is confirmed, so a missing file returns without
        // parking the event.
        if (sending) {
            DataLog.debug("sendPacketLog fail, cause sending, Waiting for the next send")

            waitingEvent = logEvent // 待下次上传
            return
        }
        // Cleared in onSendResult once every batch has reported OK, or below when the packet
        // can't be read or holds no batch.
        sending = true

        // The whole packet is read into memory at once; a read failure releases the lock without
        // deleting the packet.
        var content = try {
            logFile.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            sending = false
            return
        }
        // Ceiling division: e.g. 409,601 chars give 2 batches and exactly 819,200 chars also give
        // 2.
        var totalPackets =
            if (content.length % maxBatchBytes == 0) content.length / maxBatchBytes else content.length / maxBatchBytes + 1
        // Set before any batch is added, so each OK callback from onSendResult counts down from
        // the full total.
        pendingPackets = totalPackets
        // An empty packet has nothing to send: it is deleted as if every batch had been sent.
        if (totalPackets == 0) {
            logStorage.deletePacket()
            sending = false
            return
        }

        // 分批发送
        var batchEnd = 0
        var batchStart: Int
        for (currentIndex in 0 until totalPackets) {
            val batchNumber = currentIndex + 1

            // Each batch starts where the previous one ended, and the last one takes the remainder
            // up to content.length.
            batchStart = if (currentIndex == 0) 0 else batchEnd

            batchEnd = if (batchNumber == totalPackets) {
                content.length
            } else {
                batchEnd + maxBatchBytes
            }

            DataLog.debug("分批发送，第 $batchNumber 批，总批数：$totalPackets")

            val subContent = content.substring(batchStart, batchEnd)
            // Every batch is wrapped separately with the same event, so the server receives one
            // payload per batch.
            val finalPayload = DataManager.buildLogPayload(logEvent, subContent)

            val alcLog = Log()
            alcLog.putContent(finalPayload)
            producerClient?.addLog(alcLog, 1)
        }
    }

    /**
     * 后台更新阿里云鉴权信息
     */
    private fun resetSecurityToken(config: SecurityConfig?) {
        DataLog.debug("resetSecurityToken")

        if (config == null) {
            DataLog.log("resetSecurityToken config is null")
            return
        }

        if (TextUtils.isEmpty(config.endpoint)
            || TextUtils.isEmpty(config.project)
            || TextUtils.isEmpty(config.logstore)
            || TextUtils.isEmpty(config.accessKeyId)
            || TextUtils.isEmpty(config.accessKeySecret)
            || TextUtils.isEmpty(config.securityToken)
        ) {
            DataLog.log("resetSecurityToken config params has null")
            return
        }

        // Only the scheme is changed; an endpoint without an http: prefix is used as it is.
        if (config.endpoint?.startsWith("http:") == true) {
            config.endpoint = config.endpoint?.replace("http:", "https:")
        }

        // First credentials build the client, and a parked event is sent right away instead of
        // waiting for the next upload command.
        if (producerClient == null || producerConfig == null) {
            DataLog.log("resetSecurityToken -> initAliyunSdk ")
            initAliyunSdk(dataConfig, config)

            if (waitingEvent != null) {
                DataLog.debug("waitingLogEvent exist, ready to send")

                val logEvent = waitingEvent
                waitingEvent = null

                // 阿里云SDK第一次初始化，需要立即发送上次埋点
                sendPacketLog(logEvent)
            }
            return
        }

        // Matching key id, secret and token mean nothing changes; endpoint, project and logstore
        // are not compared and never rebuild an existing client.
        if (securityConfig != null
            && TextUtils.equals(config.accessKeyId, securityConfig?.accessKeyId)
            && TextUtils.equals(config.accessKeySecret, securityConfig?.accessKeySecret)
            && TextUtils.equals(config.securityToken, securityConfig?.securityToken)
        ) {
            //不需要重置token
            return
        }

        DataLog.log("resetSecurityToken success")

        producerConfig?.resetSecurityToken(config.accessKeyId, config.accessKeySecret, config.securityToken)
        securityConfig = config
    }

    /**
     * 初始化阿里云SDK
     */
    private fun initAliyunSdk(k3Config: K3DataConfig?, aliConfig: SecurityConfig?) {
        DataLog.debug("initAliyunSdk")

        if (k3Config == null || aliConfig == null) {
            return
        }

        if (k3Config.context == null) {
            DataLog.log("initAliyunSdk fail, K3DataConfig.context is null")
            return
        }
        // The producer's persistent file goes under cacheDir/aliLog/log, and both directory and
        // file are created before the config points at them.
        val logSaveFolder = k3Config.context?.cacheDir?.absolutePath + "/aliLog"
        DataLog.debug("initAliyunSdk->log dir path：$logSaveFolder")

        val logSaveDir = File(logSaveFolder)
        if (!logSaveDir.exists()) {
            logSaveDir.mkdirs()
        }

        val logSaveFilePath = "$logSaveFolder/log"
        DataLog.debug("initAliyunSdk->log file path：$logSaveFilePath")
        val logSaveFile = File(logSaveFilePath)
        if (!logSaveFile.exists()) {
            logSaveFile.createNewFile()
        }

        // If any step throws, the exception is only logged; while producerClient stays null,
        // sendPacketLog keeps parking events.
        try {
            producerConfig = LogProducerConfig(
                k3Config.context,
                aliConfig.endpoint,
                aliConfig.project,
                aliConfig.logstore,
                aliConfig.accessKeyId,
                aliConfig.accessKeySecret,
                aliConfig.securityToken
            )

            // Stored so that later token refreshes can compare new credentials against it.
            securityConfig = aliConfig

            producerConfig?.setDropDelayLog(0)
            // 无效token日志是否丢弃
            producerConfig?.setDropUnauthorizedLog(0)
            // log文件保存路径
            producerConfig?.setPersistentFilePath(logSaveFilePath)

            // 日志发送结果回调接口
            val callback =
                LogProducerCallback { resultCode, reqId, errorMessage, inCount, outCount ->
                    onSendResult(resultCode, reqId, errorMessage, inCount, outCount)
                }

            // 初始化producerClient。
            producerClient = LogProducerClient(producerConfig, callback)

            DataLog.debug("initAliyunSdk success")
        } catch (e: Exception) {
            DataLog.debug("initAliyunSdk fail, exception: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun onSendResult(
        resultCode: Int,
        reqId: String?,
        errorMessage: String?,
        inCount: Int,
        outCount: Int
    ) {
        DataLog.debug("aliyun send result：resultCode=$resultCode reqId=$reqId errorMessage=$errorMessage")

        // Each OK result marks the token valid again and counts one batch down; e.g. a 3-batch
        // packet needs 3 OK results before it is deleted and the lock released.
        val logResult = LogProducerResult.fromInt(resultCode)
        // 发送结果为LOG_PRODUCER_OK代表日志发送成功
        if (LogProducerResult.LOG_PRODUCER_OK == logResult) {
            tokenValid = true
            pendingPackets--
            if (sending && pendingPackets == 0) {
                DataLog.debug("aliyun send packet success, delete packet")

                logStorage.deletePacket() // 删除文件

                sending = false

                if (waitingEvent != null) {
                    DataLog.debug("waitingLogEvent exist, ready to send")

                    val logEvent = waitingEvent
                    waitingEvent = null

                    // 补发上次未来及发送的打点
                    DataSdkManager.getInstance().flushAndUploadLog(logEvent)
                }
            }
        } else if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == logResult
            || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == logResult
        ) {
            // 阿里云token无效，尝试使用更新接口更新token
            if (tokenValid) {
                tokenValid = false // 因token问题的不更新不处理，后台更新1次
                uploadPendingLogs()
            }
        }
    }
}
