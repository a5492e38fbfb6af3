/*
 * Mutable in-game role profile; every field is a String defaulting to empty, numeric-looking ones
 * included.
 */
package cn.draritro.apm.datasdk.entity

class RoleInfo {
    var serverId: String = ""
    var serverName: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var vipLevel: String = ""
    var balance: String = ""
}
