/*
 * Mutable holder for one real-time request, queued for RealTimeSendThread's dispatcher.
 */
package cn.draritro.apm.datasdk

class RealTimeSendModel {
    var url: String? = null
    var dataBytes: ByteArray? = null
    var response: IResponse? = null
    var realTimeSendRunnable: Runnable? = null
}
