/*
 * Puts a crash hook ahead of whatever default uncaught-exception handler is set when init runs.
 * The hook logs the thread name and stack trace, flushes and uploads the log under INIT, then
 * passes the crash on to the earlier handler, if there was one. config only logs its JSON and
 * throws JSONException on malformed text.
 */
package cn.draritro.gamesdk.framework

import android.content.Context
import android.util.Log
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.component.tools.log.K3Logger
import org.json.JSONException
import org.json.JSONObject

class ErrorHandler private constructor() {

    fun init(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            K3Logger.e("crash in ${thread.name}: ${Log.getStackTraceString(throwable)}")
            K3Logger.flushAndUploadLog(LogEvent.INIT)
            previous?.uncaughtException(thread, throwable)
        }
    }

    @Throws(JSONException::class)
    fun config(context: Context, json: String) {
        K3Logger.d(JSONObject(json))
    }

    companion object {
        private val instance = ErrorHandler()

        @JvmStatic
        fun instance(): ErrorHandler = instance
    }
}
