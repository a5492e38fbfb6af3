/*
 * Generic callback that lambdas can implement; content is nullable for any T.
 */
package cn.draritro.gamesdk.base.inter

fun interface IResponse<T> {
    fun onResponse(state: Int, msg: String, content: T?)
}
