/*
 * Thin wrappers for app-level lookups: SharedPreferences reads and writes by file and key, the
 * current process name, and the game's version, label and signing-certificate hash from
 * PackageManager. Every SharedPreferences helper tolerates a null context by reading the default
 * and skipping writes.
 */
package cn.draritro.component.tools.file

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import com.unity3d.utils.DataUtils

object K3FileHelper {

    @JvmStatic
    fun getBoolFromSp(context: Context?, file: String, key: String): Boolean {
        // A missing key and a null context both read as false.
        return context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getBoolean(key, false) ?: false
    }

    @JvmStatic
    fun setBoolToSp(context: Context?, file: String, key: String, value: Boolean) {
        // apply() updates memory at once and writes to disk asynchronously, so a crash right after
        // it may lose the value.
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun getStringFromSp(context: Context?, file: String, key: String, default: String?): String? {
        // A null context also returns default, so a null default can come back as null.
        return context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getString(key, default) ?: default
    }

    @JvmStatic
    fun setStringToSp(context: Context?, file: String, key: String, value: String?) {
        // Putting a null value removes the key.
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From P on, the static Application.getProcessName() answers without a service lookup.
            return Application.getProcessName()
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds this pid among the running processes; gives null when the list is null or lacks
        // it.
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    /**
     * versionName, "" when unknown.
     */
    @JvmStatic
    fun getGameVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * MD5 of the first signing certificate, "" when the package has none.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getSignature(context: Context): String {
        return try {
            val signatures = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            // toCharsString gives the certificate's encoding as hex chars, which is what gets
            // hashed; a null hash becomes "".
            if (signatures.isNullOrEmpty()) "" else DataUtils.encodeByMD5(signatures[0].toCharsString()) ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
