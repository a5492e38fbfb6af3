/*
 * Receives one domain's traceroute result and the run's finished count.
 */
package cn.draritro.component.tools.network.trace

interface K3TracerouteCallBack {
    fun onFinished(tracerouteResult: K3TracerouteResult?, count: Int)
}
