/*
 * toJson returns the stored object itself, so any changes to it show through.
 */
package cn.draritro.gamesdk.base.entity

import org.json.JSONObject

/**
 * The fuse server's login answer for one user.
 */
class CommonBackLoginInfo(val userId: String?, val data: JSONObject) {
    fun toJson(): JSONObject = data
}
