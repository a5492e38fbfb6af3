/*
 * Reads the app's debuggable flag from its ApplicationInfo.
 */
package cn.draritro.component.tools.debug

import android.app.Application
import android.content.pm.ApplicationInfo

object K3DebugHelper {

    /**
     * Whether the app itself is built debuggable.
     */
    @JvmStatic
    fun isOwnDebug(application: Application): Boolean {
        // Tests the FLAG_DEBUGGABLE bit; infix and binds tighter than !=.
        return application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
