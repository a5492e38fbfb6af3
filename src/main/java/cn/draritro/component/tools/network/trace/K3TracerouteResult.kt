/*
 * Holders that K3TracerouteTaskManager fills with one node per TTL tried, in hop order.
 */
package cn.draritro.component.tools.network.trace

/**
 * 一个域名的路由跟踪结果，每跳一个节点；无应答的一跳 routeIp 为 "*"
 */
class K3TracerouteResult(val domain: String) {
    val nodeResults = ArrayList<K3TracerouteNodeResult>()
}

data class K3TracerouteNodeResult(val hop: Int, val routeIp: String, val delay: Float)
