/*
 * Looks up resource ids at run time by name and type in the app's own package, instead of through
 * compiled R fields.
 */
package cn.draritro.component.tools.view

import android.annotation.SuppressLint
import android.content.Context

object K3ResUtils {

    /**
     * The id of the app's resource name of that type ("drawable", "id"…), 0 when missing.
     */
    @SuppressLint("DiscouragedApi")
    @JvmStatic
    fun getViewId(context: Context, name: String, type: String): Int {
        return context.resources.getIdentifier(name, type, context.packageName)
    }
}
