/*
 * Event keys for DataCenterReporter.reportEvent; the keep-alive agent sends SDK_KEEPALIVE.
 */
package cn.draritro.apm.datasdk.datacenter

enum class DataCenterEventKey {
    SDK_KEEPALIVE
}
