/*
 * Mutable game and channel identifiers held in K3DataConfig.packageInfo; the strings default to
 * null and channelId to 0.
 */
package cn.draritro.apm.datasdk.entity

class PackageInfo {
    var gameId: String? = null
    var channelName: String? = null
    var packageId: String? = null
    var channelId: Int = 0
    var channelVersion: String? = null
    var fuseVersion: String? = null
}
