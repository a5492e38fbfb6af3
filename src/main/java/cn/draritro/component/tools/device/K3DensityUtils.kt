/*
 * Screen size and density helpers based on DisplayMetrics.
 */
package cn.draritro.component.tools.device

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object K3DensityUtils {

    /**
     * The whole screen, bars included, as "WxH".
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getResolutionByFullScreen(activity: Activity): String {
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bars, unlike getMetrics.
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int {
        // Adding 0.5 rounds half up for positive values, so 10 dp at density 2.75 gives 27.5 +
        // 0.5, which becomes 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
