/*
 * Sends every logging call through one method that tags the message with the calling class and
 * method. That method can print the message to logcat and can hand a formatted line to
 * DataSdkManager for collection. The public overloads differ only in level, in whether the line is
 * collected, and in whether logcat output follows LOG_DEBUG or is forced. Debug and info lines
 * reach logcat only when LOG_DEBUG is true, while errors always print. The last three methods pass
 * flush and upload requests straight on to DataSdkManager.
 */
package cn.draritro.component.tools.log

import android.annotation.SuppressLint
import android.os.Looper
import android.util.Log
import cn.draritro.apm.datasdk.DataSdkManager
import cn.draritro.apm.datasdk.entity.LogEvent
import java.lang.reflect.Array
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.JvmStatic

/**
 * K3大数据日志记录
 *
 */
object K3Logger {
    const val TAG = "K3Log"

    /**
     * 详细日志打印开关
     */
    @JvmField
    var LOG_DEBUG = false

    /**
     * debug日志
     *
     * @param logData
     */
    @JvmStatic
    fun d(logData: Any?) {
        // Collected by default, and printed to logcat only when LOG_DEBUG is true.
        log(Log.DEBUG, logData, true, LOG_DEBUG) // debug默认不输出logcat
    }

    /**
     * debug日志
     *
     * @param logData
     * @param isAdd
     */
    @JvmStatic
    fun d(logData: Any?, isAdd: Boolean) {
        log(Log.DEBUG, logData, isAdd, LOG_DEBUG) // debug默认不输出logcat
    }

    @JvmStatic
    fun d(logData: Any?, isAdd: Boolean, showLogcat: Boolean) {
        log(Log.DEBUG, logData, isAdd, showLogcat)
    }

    /**
     * debug日志
     *
     * @param mode
     * @param logData
     */
    @JvmStatic
    fun d(mode: K3LogMode, logData: Any?) {
        // mode is ignored here, so this behaves like d(logData).
        log(Log.DEBUG, logData, true, LOG_DEBUG) // debug默认不输出logcat
    }

    /**
     * debug日志
     *
     * @param mode
     * @param logData
     * @param identifier
     */
    @JvmStatic
    fun d(mode: K3LogMode, logData: Any?, identifier: String) {
        // mode and identifier are both ignored.
        log(Log.DEBUG, logData, true, LOG_DEBUG) // debug默认不输出logcat
    }

    /**
     * debug日志
     *
     * @param mode
     * @param logData
     * @param identifier
     * @param isAdd
     */
    @JvmStatic
    fun d(mode: K3LogMode, logData: Any?, identifier: String, isAdd: Boolean) {
        // mode and identifier are ignored. Only isAdd changes the behavior.
        log(Log.DEBUG, logData, isAdd, LOG_DEBUG) // debug默认不输出logcat
    }

    /**
     * info日志
     *
     * @param logData
     */
    @JvmStatic
    fun dM(logData: Any?) {
        // Behaves the same as i.
        log(Log.INFO, logData, true, LOG_DEBUG) // 打印日志&上报数据
    }

    /**
     * info日志
     *
     * @param logData
     */
    @JvmStatic
    fun i(logData: Any?) {
        log(Log.INFO, logData, true, LOG_DEBUG) // 打印日志&上报数据
    }

    /**
     * error日志
     *
     * @param logData
     */
    @JvmStatic
    fun e(logData: Any?) {
        // Errors print to logcat whatever the value of LOG_DEBUG.
        log(Log.ERROR, logData, true, true) // 打印日志&上报数据
    }

    /**
     * error日志
     *
     * @param mode
     * @param logData
     */
    @JvmStatic
    fun e(mode: K3LogMode, logData: Any?) {
        log(Log.ERROR, logData, true, true) // 打印日志&上报数据
    }

    /**
     * 分优先级的日志记录和输出
     *
     * @param level
     * @param logData
     * @param add
     */
    private fun log(level: Int, logData: Any?, add: Boolean, show: Boolean) {
        var methodName = ""
        val currentLog = toLogString(logData)
        var className = ""
        try {
            val stackTraceElements = Thread.currentThread().stackTrace
            // 输出后，栈中index
            className = stackTraceElements[4].className.substringAfterLast('.')
            methodName = stackTraceElements[4].methodName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (show) {
            printLog(level, "$className:$methodName $currentLog")
        }
        // The collected line is built even when nothing is printed to logcat.
        if (add) {
            DataSdkManager.getInstance().addLog(formatLine(level, "$className:$methodName", currentLog))
        }
    }

    /**
     * 输出logcat日志
     * @param level
     * @param logData
     */
    private fun printLog(level: Int, logData: String) {
        // Only DEBUG, INFO and ERROR are passed in, so the verbose branch is not reached by the
        // callers above.
        when (level) {
            Log.DEBUG -> Log.d(TAG, "$logData")
            Log.INFO -> Log.i(TAG, "$logData")
            Log.ERROR -> Log.e(TAG, "$logData")
            else -> Log.v(TAG, "$logData")
        }
    }

    /**
     * 数组类型转换为String
     *
     * @param logData
     * @return
     */
    private fun toLogString(logData: Any?): String {
        if (logData != null) {
            val cls = logData.javaClass
            // Arrays are expanded element by element. For example, intArrayOf(1, 2) becomes "int[]
            // [ 1, 2 ]".
            if (cls.isArray) {
                val buffer = StringBuilder(cls.simpleName)
                buffer.append(" [ ")
                val len = Array.getLength(logData)
                for (i in 0 until len) {
                    if (i != 0) buffer.append(", ")
                    buffer.append(Array.get(logData, i))
                }
                buffer.append(" ]")
                return buffer.toString()
            }
        }
        // A null message logs as an empty string.
        return logData?.toString() ?: ""
    }

    /**
     * 组合成一条日志打印在logcat中
     * 示例：[00-01-01 01:00:00.000 D 1-16 LogAdapter:methodName] Log String
     * @param level
     * @param location
     * @param log
     */
    val dateFormat = SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS")

    /**
     * The thread field shows the main looper's thread id and then the current thread's id, so
     * equal numbers mean the line came from the main thread.
     */
    @SuppressLint("DefaultLocale")
    private fun formatLine(level: Int, location: String?, log: String?): String {
        // SimpleDateFormat is not thread-safe, and lines are logged from several threads.
        var currentDate = synchronized(dateFormat) { dateFormat.format(Date()) }
        val levelStr: String
        when (level) {
            Log.ERROR -> levelStr = "E"
            Log.INFO -> levelStr = "I"
            Log.DEBUG -> levelStr = "D"
            else -> levelStr = "v"
        }
        val mainThreadId = Looper.getMainLooper().thread.id
        val threadId = Thread.currentThread().id
        return ("[" + currentDate
                + " " + levelStr + " " + mainThreadId + "-" + threadId
                + " " + location + "] " + log)
    }

    @JvmStatic
    fun flushLog() {
        // Delegates to the DataSdkManager singleton. Nothing is buffered in this object.
        DataSdkManager.getInstance().flushLog()
    }

    @JvmStatic
    fun uploadLog(event: LogEvent) {
        // The event is handed over unchanged.
        DataSdkManager.getInstance().uploadLog(event)
    }

    @JvmStatic
    fun flushAndUploadLog(event: LogEvent) {
        // Flushing and uploading are left to DataSdkManager in one call.
        DataSdkManager.getInstance().flushAndUploadLog(event)
    }
}
