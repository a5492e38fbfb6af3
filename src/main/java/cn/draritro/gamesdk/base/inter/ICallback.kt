/*
 * Single-method interface, so Kotlin lambdas can implement it directly.
 */
package cn.draritro.gamesdk.base.inter

fun interface ICallback {
    fun onCallback(state: Int, msg: String)
}
