/*
 * Filled by K3PingTaskManager.ping; output that does not match leaves these defaults.
 */
package cn.draritro.component.tools.network.ping

/**
 * 一个域名的ping结果；域名无法解析时丢包率为100%
 */
class K3PingResult(val domain: String) {
    var ipv4 = ""
    var maxDelay = 0f
    var minDelay = 0f
    var avgDelay = 0f
    var lossPercent = "100%"
}
