/*
 * Mutable user state that CheckUserInfoTask passes to SdkCore's checkUserInfo.
 */
package cn.draritro.gamesdk.base.entity

class KKKGameUserInfo {
    var loginStatus = false
    var userId: String? = null
    var deployId = 0
}
