/*
 * Holds a channel's raw login JSON plus a userId that is set separately.
 */
package cn.draritro.gamesdk.base.entity

import org.json.JSONObject

/**
 * A channel's login answer (uid, token, …) as the channel gave it.
 */
class ChannelLoginResult(val data: JSONObject) {
    @JvmField
    var userId: String? = null
}
