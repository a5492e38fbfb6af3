/*
 * Completion callback: RealTimeSendRunnable passes the HTTP code and body, or -1 and the error
 * message.
 */
package cn.draritro.apm.datasdk

interface IResponse {
    fun onCompleted(code: Int, msg: String?)
}
