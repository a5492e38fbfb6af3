/*
 * Every public getter goes through get, which looks up the manifest bundle again on each call.
 * getString then narrows the value, and getInt and getFlag convert it to Int or Boolean.
 */
package cn.draritro.gamesdk.base.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the SDK's settings from the application's manifest meta-data. aapt stores numbers as Int
 * and true/false as Boolean, so every value is read as Any and converted.
 */
object MetaDataUtil {

    @Suppress("DEPRECATION")
    private fun get(context: Context, key: String): Any? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun getString(context: Context, key: String): String = get(context, key)?.toString() ?: ""

    /**
     * Int 7 becomes "7" and then 7; a float such as 7.5, or an absent key, gives 0.
     */
    private fun getInt(context: Context, key: String): Int = getString(context, key).toIntOrNull() ?: 0

    /**
     * Boolean true becomes "true"; only that text, in any letter case, reads as true, so 1 or an
     * absent key is false.
     */
    private fun getFlag(context: Context, key: String): Boolean = getString(context, key).toBoolean()

    @JvmStatic
    fun get3kPackageId(context: Context): String = getString(context, "3KWAN_PackageID")

    @JvmStatic
    fun getGameId(context: Context): String = getString(context, "3KWAN_GameID")

    @JvmStatic
    fun getPlatformChannelId(context: Context): Int = getInt(context, "3KWAN_PlatformChannelId")

    /**
     * False when the id is missing, unparsable, 0 or negative.
     */
    @JvmStatic
    fun checkDeployId(context: Context): Boolean = getDeployId(context) > 0

    @JvmStatic
    fun getDeployId(context: Context): Int = getInt(context, "3KWAN_DeployId")

    @JvmStatic
    fun getH5GameFlag(context: Context): Boolean = getFlag(context, "3KWAN_H5Game")

    @JvmStatic
    fun getMaJiaFlag(context: Context): Boolean = getFlag(context, "3KWAN_MaJia")

    @JvmStatic
    fun getCopyRightFlag(context: Context): Boolean = getFlag(context, "3KWAN_CopyRight")

    @JvmStatic
    fun getHasLogo(context: Context): Boolean = getFlag(context, "3KWAN_HasLogo")

    /**
     * Unlike getString, this keeps null for an absent key.
     */
    @JvmStatic
    fun getKKKMainActivityName(context: Context): String? = get(context, "KKK_MAIN_ACTIVITY")?.toString()
}
