/*
 * Mutable user identity; the strings default to empty and reg_type to 0.
 */
package cn.draritro.apm.datasdk.entity

class UserInfo {
    var userId: String = ""
    var guid: String = ""
    var reg_type: Int = 0
}
