/*
 * Mutable settings for the data SDK, handed by RealTimeSendThread to its dispatcher. The defaults
 * are 500 realtime queue entries, 200 log queue entries and 10 packet files.
 */
package cn.draritro.apm.datasdk

import android.content.Context
import cn.draritro.apm.datasdk.entity.PackageInfo

class K3DataConfig {
    var context: Context? = null
    var packageInfo: PackageInfo? = null
    var isDebug = false
    var isLogEnabled = false
    var maxRealtimeQueueSize = 500
    var maxLogQueueSize = 200
    var packetDirPath: String? = null
    var maxFileCount = 10

    fun getRealTimeSendThreadCount(): Int = 1
}
