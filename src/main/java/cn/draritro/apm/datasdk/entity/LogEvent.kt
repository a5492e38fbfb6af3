/*
 * Log events paired with fixed numeric ids: INIT is 1 and REACH_MAX is 2.
 */
package cn.draritro.apm.datasdk.entity

enum class LogEvent(val eventId: Int) {
    INIT(1),
    REACH_MAX(2)
}
