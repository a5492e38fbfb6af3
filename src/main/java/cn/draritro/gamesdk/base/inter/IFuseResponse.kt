/*
 * Channel-side callback with one method per event. Its codes are Long, while KKKGameCallBack
 * reports to the game with Int codes.
 */
package cn.draritro.gamesdk.base.inter

import cn.draritro.gamesdk.base.entity.ChannelLoginResult

/**
 * What a channel reports back to the SDK; code 0 is success.
 */
interface IFuseResponse {
    fun onInit(code: Long, msg: String)

    fun onLogin(code: Long, msg: String, result: ChannelLoginResult?, extra: Any?)

    fun onLogout(code: Long, msg: String)

    fun onPayFinish(code: Long, msg: String)

    fun onExit(code: Long, msg: String)
}
