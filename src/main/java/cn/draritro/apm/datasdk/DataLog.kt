/*
 * Writes tagged Logcat lines gated by two flags that setup sets. debug gates debug(), and
 * logEnabled gates log() and logInfo(). log(msg, true) ignores the flag, and logError always
 * writes. Both flags start false, so before setup only errors and forced lines appear.
 */
package cn.draritro.apm.datasdk

import android.util.Log

object DataLog {
    private const val TAG = "K3DataSdk"
    private var debug = false
    private var logEnabled = false

    @JvmStatic
    fun setup(debug: Boolean, logEnabled: Boolean) {
        this.debug = debug
        this.logEnabled = logEnabled
    }

    @JvmStatic
    fun log(msg: String) {
        log(msg, false)
    }

    @JvmStatic
    fun log(msg: String, force: Boolean) {
        if (force || logEnabled) Log.d(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        if (debug) Log.d(TAG, msg)
    }

    @JvmStatic
    fun logInfo(msg: String) {
        if (logEnabled) Log.i(TAG, msg)
    }

    @JvmStatic
    fun logError(msg: String) {
        Log.e(TAG, msg)
    }
}
