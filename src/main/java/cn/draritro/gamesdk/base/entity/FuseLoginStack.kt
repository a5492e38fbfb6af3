/*
 * Caches login results in memory by user id and remembers the last user id stored. Each
 * putLoginInfo updates lastLoginUserId, replaces any earlier entry for that id and logs every
 * cached entry. getLoginInfo returns null for an unknown id.
 */
package cn.draritro.gamesdk.base.entity

import cn.draritro.component.tools.log.K3Logger

object FuseLoginStack {
    @JvmField
    var lastLoginUserId: String? = null

    /**
     * 以userId缓存登录回调的loginInfo
     * **/
    private val loginInfoMap = HashMap<String?, CommonBackLoginInfo>()

    @JvmStatic
    fun putLoginInfo(commonBackLoginInfo: CommonBackLoginInfo) {
        lastLoginUserId = commonBackLoginInfo.userId
        loginInfoMap.put(commonBackLoginInfo.userId, commonBackLoginInfo)
        logAllLoginInfo()
    }

    @JvmStatic
    fun getLoginInfo(userId: String?): CommonBackLoginInfo? {
        return loginInfoMap[userId]
    }

    private fun logAllLoginInfo() {
        for (key in loginInfoMap.keys) {
            K3Logger.d(
                "当前栈存入的fuseLoginInfoMap信息：userId（" + key + "）\t" + loginInfoMap[key]
                    ?.toJson(), false
            )
        }
    }
}
