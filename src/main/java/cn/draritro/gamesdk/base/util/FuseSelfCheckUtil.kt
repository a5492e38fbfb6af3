/*
 * Self-checks that report problems only through K3Logger.e and return nothing. invokeChecking
 * clears the record of lifecycle codes seen, and invokeCheckLifeCycle checks each code's
 * predecessor against that record. The other checks test the manifest meta-data and the charge and
 * role parameters.
 */
package cn.draritro.gamesdk.base.util

import android.content.Context
import android.content.pm.PackageManager
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData

object FuseSelfCheckUtil {
    /**
     * Each key must be present and non-empty; numbers and booleans count through toString.
     */
    private val REQUIRED_META_DATA = arrayOf(
        "3KWAN_PackageID", "3KWAN_GameID", "3KWAN_PlatformChannelId", "3KWAN_DeployId",
        "KKK_MAIN_ACTIVITY", "KKK_MAIN_ACTIVITY2", "ProductCode", "ProductKey", "CHANNEL", "3KWAN_HOST_ONLINE"
    )
    private val LIFE_CYCLE_CODES = intArrayOf(1000, 1001, 1002, 1003)

    /**
     * Shared state that only invokeChecking empties.
     */
    private val arrivedCodes = HashSet<Int>()

    @JvmStatic
    fun invokeChecking(context: Context) {
        arrivedCodes.clear()
        K3Logger.d("自检开始 ${context.packageName}")
    }

    @JvmStatic
    fun invokeCheckManifest(context: Context) {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // A null bundle marks every key as missing.
        val missing = REQUIRED_META_DATA.filter { metaData?.get(it)?.toString().isNullOrEmpty() }
        if (missing.isNotEmpty()) {
            K3Logger.e("自检：Manifest缺少meta-data $missing")
        }
    }

    @JvmStatic
    fun invokeCheckLifeCycle(code: Int) {
        // Only the direct predecessor is checked: 1002 arriving after only 1000 logs an error
        // naming 1001. 1000 (index 0) and codes outside the list (index -1) are never checked, but
        // they are still recorded.
        val index = LIFE_CYCLE_CODES.indexOf(code)
        if (index > 0 && LIFE_CYCLE_CODES[index - 1] !in arrivedCodes) {
            K3Logger.e("自检：生命周期顺序错误 $code 早于 ${LIFE_CYCLE_CODES[index - 1]}")
        }
        arrivedCodes.add(code)
    }

    @JvmStatic
    fun invokeCheckChargeParam(info: KKKGameChargeInfo) {
        val errors = ArrayList<String>()
        // A zero or negative amount fails. Errors are gathered so one log line lists them all, for
        // example [amount=0, roleId为空].
        if (info.amount <= 0) errors.add("amount=${info.amount}")
        if (info.roleId.isNullOrEmpty()) errors.add("roleId为空")
        if (info.serverId.isNullOrEmpty()) errors.add("serverId为空")
        if (errors.isNotEmpty()) {
            K3Logger.e("自检：充值参数错误 $errors")
        }
    }

    @JvmStatic
    fun invokeCheckRoleParam(data: KKKGameRoleData) {
        val errors = ArrayList<String>()
        if (data.roleId.isNullOrEmpty()) errors.add("roleId为空")
        if (data.serverId.isNullOrEmpty()) errors.add("serverId为空")
        if (data.roleName.isNullOrEmpty()) errors.add("roleName为空")
        if (data.roleLevel.isNullOrEmpty()) errors.add("roleLevel为空")
        if (errors.isNotEmpty()) {
            K3Logger.e("自检：角色参数错误 $errors")
        }
    }
}
