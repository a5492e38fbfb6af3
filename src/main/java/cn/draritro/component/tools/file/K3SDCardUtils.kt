/*
 * Reports the external storage state and picks a per-app directory, preferring external storage.
 */
package cn.draritro.component.tools.file

import android.content.Context
import android.os.Environment
import java.io.File

object K3SDCardUtils {

    @JvmStatic
    val isMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * The app's private dir on external storage (internal files dir when there is none), ending in '/'.
     */
    @JvmStatic
    fun getPrivatePath(context: Context, dir: String): String {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // fallback is then created under filesDir.
        val path = context.getExternalFilesDir(dir) ?: File(context.filesDir, dir).apply { mkdirs() }
        // The trailing separator lets callers append file names directly.
        return path.absolutePath + File.separator
    }
}
