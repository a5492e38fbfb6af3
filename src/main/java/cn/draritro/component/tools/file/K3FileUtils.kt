/*
 * File helpers built on java.io.File: a permission check, whole-file text read and write, and
 * shortcuts for files in the app's private files dir. Reads and writes report failure as null or
 * false and print the stack trace, never throwing.
 */
package cn.draritro.component.tools.file

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import java.io.File
import java.nio.charset.Charset

object K3FileUtils {

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        // checkCallingOrSelfPermission also grants when the calling IPC process holds the
        // permission, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The file of that name in the app's private files dir; null when it is missing.
     */
    @JvmStatic
    fun readAppCache(context: Context, name: String?): String? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        return readFile(File(context.filesDir, name!!).path)
    }

    @JvmStatic
    fun writeAppCache(context: Context, name: String?, value: String?) {
        if (TextUtils.isEmpty(name)) {
            return
        }
        // The write result is dropped, so a failed cache write goes unreported.
        writeFile(value, File(context.filesDir, name!!).path)
    }

    @JvmStatic
    fun readFile(path: String): String? {
        return try {
            val file = File(path)
            // A directory or a missing path returns null without an exception.
            if (file.isFile) file.readText() else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Creates the missing parent dirs; charsetName null means UTF-8. Nothing is written for null content.
     */
    @JvmStatic
    fun writeFile(content: String?, path: String, append: Boolean = false, charsetName: String? = null): Boolean {
        if (content == null) {
            return false
        }
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            // An unknown charset name throws here and ends as false.
            val charset = if (charsetName == null) Charsets.UTF_8 else Charset.forName(charsetName)
            // A write replaces the file; an append adds to its end, creating the file if it is
            // absent.
            if (append) file.appendText(content, charset) else file.writeText(content, charset)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
