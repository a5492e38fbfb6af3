/*
 * Holds the version strings that CommonParamMap.init sends as version and server_version.
 */
package cn.draritro.gamesdk.base

object Version {
    const val FUSE_VERSION_NAME: String = "10.6.7"

    //服务器请求接口版本
    const val SERVER_VERSION: String = "2.0.0"
}
