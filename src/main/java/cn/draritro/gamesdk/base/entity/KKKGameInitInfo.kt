/*
 * Mutable init settings; every field defaults to false, 0 or null.
 */
package cn.draritro.gamesdk.base.entity

class KKKGameInitInfo {
    var isLandScape = false
    var floatPosition = 0
    var rate = 0
    var productName: String? = null
    var isDebug = false
    var isNewLoginMode = false
}
