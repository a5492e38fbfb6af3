/*
 * Game-facing listener with one method per SDK operation. extendFunctionOnFinish names the
 * function instead of passing a code, and reloginOnFinish passes a state and msg.
 */
package cn.draritro.gamesdk.base.inter

/**
 * The game's receiver of every SDK result; code 0 is success.
 */
interface KKKGameCallBack {
    fun initOnFinish(code: Int, result: String)

    fun loginOnFinish(code: Int, result: String)

    fun logoutOnFinish(code: Int, result: String)

    fun exitViewOnFinish(code: Int, result: String)

    fun extendFunctionOnFinish(function: String, result: String)

    fun reloginOnFinish(state: Int, msg: String)

    fun chargeOnFinish(code: Int, result: String)
}
