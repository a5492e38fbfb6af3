/*
 * Receives one domain's ping result and the run's finished count.
 */
package cn.draritro.component.tools.network.ping

interface K3PingCallBack {
    fun onFinished(pingResult: K3PingResult?, count: Int)
}
