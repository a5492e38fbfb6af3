/*
 * Mutable role snapshot passed to SdkCore's role create, login and level-update calls.
 * invokeCheckRoleParam logs an error when roleId, serverId, roleName or roleLevel is null or
 * empty.
 */
package cn.draritro.gamesdk.base.entity

class KKKGameRoleData {
    var roleId: String? = null
    var roleName: String? = null
    /**
     * Held as a string, not a number; an empty string counts as missing in the self-check.
     */
    var roleLevel: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var vipLevel: String? = null
    var userMoney: String? = null
    var uid: String? = null
    var roleCTime: String? = null
    var roleLevelMTime: String? = null
    var gender: String? = null
    var professionId: String? = null
    var profession: String? = null
    var power: String? = null
    var partyId: String? = null
    var partyName: String? = null
    var partyLevel: String? = null
    var fortLevel: String? = null
    var petLevel: String? = null
    var partyRoleId: String? = null
    var partyRoleName: String? = null
    var onlineTime = 0
    /**
     * May be null; each RoleFriend holds roleId, intimacy, nexusId and nexusName.
     */
    var friendList: List<RoleFriend>? = null
    var stage: String? = null
    var gloryLevel: String? = null
    var todayCharge: String? = null
    var totalCharge: String? = null
    var firstCreate: String? = null
    var firstLogin: String? = null
}
