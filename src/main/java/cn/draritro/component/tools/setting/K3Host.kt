/*
 * Stores the chosen environment number in the k3_host preferences. It maps that number to a
 * manifest meta-data key whose value is the base URL.
 */
package cn.draritro.component.tools.setting

import android.content.Context
import android.content.pm.PackageManager

/**
 * The fuse server environment: 1 demo, 4 test, 2 online (the default). Each one's base URL is manifest meta-data.
 */
object K3Host {

    @JvmStatic
    fun setHost(context: Context, type: Int) {
        context.getSharedPreferences("k3_host", Context.MODE_PRIVATE).edit().putInt("host_type", type).apply()
    }

    @JvmStatic
    fun getBaseUrl(context: Context): String {
        // An unset value gives 2, and any value other than 1 or 4 (for example, 3) also uses the
        // online key.
        val key = when (context.getSharedPreferences("k3_host", Context.MODE_PRIVATE).getInt("host_type", 2)) {
            1 -> "3KWAN_HOST_DEMO"
            4 -> "3KWAN_HOST_TEST"
            else -> "3KWAN_HOST_ONLINE"
        }
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // A missing meta-data bundle or key yields an empty string.
        return metaData?.getString(key) ?: ""
    }
}
