/*
 * Carries one command for the log thread: type, text and optional event.
 */
package cn.draritro.apm.datasdk

import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.LogModelType

data class LogModel(
    var type: LogModelType,
    var content : String = "",
    var logEvent: LogEvent? = null
)
