/*
 * Shows a full-screen network diagnosis page: a black title bar with a close label, then a
 * scrolling column of account and device details taken from the launching intent, then ping and
 * traceroute results once the check finishes. onCreate builds the fixed views, seeds reportBuilder
 * with the same details as plain text, shows the loading dialog and only then calls initData.
 * initData passes the "url" extra to K3NetworkCheckUtils.getNetworkData, and its callback
 * dismisses the dialog and either lays out both result pairs or reports failure. Each result block
 * added to the screen is also appended to reportBuilder, which is logged whole at the end.
 */
package cn.draritro.component.tools.network.check

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import cn.draritro.component.tools.device.K3DensityUtils
import cn.draritro.component.tools.device.K3DeviceHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.ping.K3PingResult
import cn.draritro.component.tools.network.trace.K3TracerouteResult
import cn.draritro.component.tools.view.dialog.K3CircleProgressLoadingDialog

class K3NetworkCheckActivity : Activity() {
    /**
     * Assigned in onCreate before initData starts the check, so the callback's dismiss always
     * finds it set.
     */
    lateinit var loadingDialog: Dialog

    /**
     * The vertical column inside the scroll view; created in onCreate and appended to by
     * layoutAndShowNetworkCheckResult, so results can only be laid out after onCreate has built
     * it.
     */
    private lateinit var infoLayout: LinearLayout
    /**
     * Plain-text copy of what is displayed, appended in display order, with two spaces between
     * fields on one row and a newline at each row end.
     */
    var reportBuilder = StringBuilder()

    private val closeClickListener = View.OnClickListener { finishOnClick(this, it) }

    private fun finishOnClick(activity: K3NetworkCheckActivity, view: View?) {
        activity.finish()
    }

    /**
     * Weight 1 with wrap_content width makes sibling labels in a horizontal row share the spare
     * width equally, so two labels in one row each take half of what is left.
     */
    private fun createTextView(text: String): TextView {
        val textView = TextView(this)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1f
        textView.layoutParams = layoutParams
        textView.text = text
        return textView
    }

    /**
     * Full-width horizontal row whose height follows its tallest child; callers attach it to
     * infoLayout first and then fill it with labels.
     */
    private fun createRowLayout(): LinearLayout {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        return layout
    }

    /**
     * Same weighted layout as createTextView but 16sp black, used for the domain and IPv4 header
     * of each result block.
     */
    private fun createResultText(text: String): TextView {
        val textView = TextView(this)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.weight = 1f
        textView.layoutParams = layoutParams
        textView.textSize = 16f
        textView.setTextColor(Color.BLACK)
        textView.text = text
        return textView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API 26 with a target SDK of 27 or higher is the stored orientation reset by
        // reflection and BEHIND requested, so the page follows the activity beneath it; every
        // other case is locked to portrait and drops the title bar. Both branches set the
        // orientation before super.onCreate.
        if (Build.VERSION.SDK_INT == 26 && applicationInfo.targetSdkVersion >= 27) {
            K3Logger.d("fix android 8.0 orientation bug")
            unlockActivityOrientation(this)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
            super.onCreate(savedInstanceState)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            super.onCreate(savedInstanceState)
            // requestWindowFeature has to run before any content is added; addContentView comes
            // later in this method, which keeps that order.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Any extra may be absent, and a null value then shows as the text "null" in the labels
        // and in the report.
        val net: String? = intent.getStringExtra("net")
        val operator: String? = intent.getStringExtra("operator")
        val userID: String? = intent.getStringExtra("userID")
        var guid: String? = intent.getStringExtra("guid")
        // A missing or empty guid extra falls back to the value kept in preferences, with an empty
        // string as the default.
        if (TextUtils.isEmpty(guid)) {
            guid = K3FileHelper.getStringFromSp(this, "fuse_guid", "guid", "")
        }
        val domainDescription: String? = intent.getStringExtra("domainDescription")
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        val mainLayout = LinearLayout(this)
        mainLayout.orientation = LinearLayout.VERTICAL
        // mainLayout stacks the title bar above the scroll view and fills the window.
        addContentView(mainLayout, layoutParams)

        // 标题
        var relativeLayout = RelativeLayout(this)
        // 50dp converted to pixels for the current density, so the bar keeps the same physical
        // height across screens.
        var relativeLayoutHeight = K3DensityUtils.dip2px(this, 50f)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            relativeLayoutHeight
        )
        relativeLayout.setBackgroundColor(Color.BLACK)

        mainLayout.addView(relativeLayout)

        var textView = TextView(this)
        var relativeLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        textView.layoutParams = relativeLayoutParams
        textView.textSize = 18f
        textView.setTextColor(Color.WHITE)
        textView.text = "网络检测"
        relativeLayout.addView(textView)


        textView = TextView(this)
        relativeLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The close label is pinned to the right edge with a 20dp margin and centred vertically in
        // the bar.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        relativeLayoutParams.rightMargin = K3DensityUtils.dip2px(this, 20f)
        textView.layoutParams = relativeLayoutParams
        textView.textSize = 16f
        textView.setTextColor(Color.WHITE)
        textView.text = "关闭"
        relativeLayout.addView(textView)
        // Close finishes the activity at any time, including while the check is still running.
        textView.setOnClickListener(closeClickListener)

        // 滚动块
        val scrollView = ScrollView(this)
        scrollView.layoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        mainLayout.addView(scrollView)

        infoLayout = LinearLayout(this)
        infoLayout.orientation = LinearLayout.VERTICAL
        infoLayout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The scroll view holds infoLayout so long traceroute output can scroll below the fixed
        // title bar.
        scrollView.addView(infoLayout)

        //设备信息

        val gameNameView = createTextView("游戏名：${K3FileHelper.getAppName(applicationContext)}")
        infoLayout.addView(gameNameView)

        // Three two-column rows follow: account and guid, system version and model, network type
        // and operator.
        var rowLayout = createRowLayout()
        infoLayout.addView(rowLayout)

        rowLayout.addView(createTextView("账号：$userID"))
        rowLayout.addView(createTextView("guid：$guid"))

        rowLayout = createRowLayout()
        infoLayout.addView(rowLayout)

        rowLayout.addView(createTextView("系统版本：" + K3DeviceHelper.getSystemVersion()))
        rowLayout.addView(createTextView("机型：" + K3DeviceHelper.getModel()))

        rowLayout = createRowLayout()
        infoLayout.addView(rowLayout)

        rowLayout.addView(createTextView("联网类型：$net"))
        rowLayout.addView(createTextView("运营商：$operator"))

        textView = TextView(this)
        textView.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.text = "诊断地址：$domainDescription"
        infoLayout.addView(textView)

        // The report repeats the header in the same order as the screen, without the game name.
        reportBuilder.append("账号：" + userID + "  guid：" + guid + "\n")
        reportBuilder.append("系统版本：" + K3DeviceHelper.getSystemVersion() + "  机型：" + K3DeviceHelper.getModel() + "\n")
        reportBuilder.append("联网类型：" + net + "  运营商：" + operator + "\n")
        reportBuilder.append("诊断地址：" + domainDescription + "\n")


        // Shown before the check starts so it covers the wait; the callback dismisses it on
        // success and on failure alike.
        loadingDialog = createLoadingDialog()
        loadingDialog.show()

        initData()

    }


    private fun initData() {
        K3NetworkCheckUtils.getNetworkData(
            intent.getStringExtra("url"),
            object : K3NetworkCheckCallback {
                override fun onFinish(success: Boolean) {
                    // Posting through runOnUiThread keeps the dialog and view changes on the main
                    // thread whatever thread onFinish is called on.
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (success) {
                            Toast.makeText(
                                this@K3NetworkCheckActivity,
                                "检测完成，请将检测结果截图发给客服。",
                                Toast.LENGTH_LONG
                            ).show()

                            // The two result pairs are laid out one after the other in this order;
                            // a pair with either part null is skipped silently, so a success can
                            // show zero, one or two blocks.
                            layoutAndShowNetworkCheckResult(
                                K3NetworkCheckUtils.baiduPingResult,
                                K3NetworkCheckUtils.baiduTracerouteResult
                            )
                            layoutAndShowNetworkCheckResult(
                                K3NetworkCheckUtils.k3PingResult,
                                K3NetworkCheckUtils.k3TracerouteResult
                            )
                            // The full report, header plus every result block that was laid out,
                            // is logged once after both layouts.
                            K3Logger.d("\n" + reportBuilder)
                        } else {
                            Toast.makeText(
                                this@K3NetworkCheckActivity,
                                "检测失败。",
                                Toast.LENGTH_LONG
                            ).show()
                            // On failure only the header text exists, and the failure text is
                            // appended straight after its last newline.
                            K3Logger.d("${reportBuilder}网络检测失败。")
                        }

                    }
                }
            })
    }

    private fun layoutAndShowNetworkCheckResult(
        pingResult: K3PingResult?,
        tracerouteResult: K3TracerouteResult?
    ) {
        // Both results are required; missing either leaves the screen and the report unchanged.
        if (pingResult == null || tracerouteResult == null) {
            return
        }

        var textView: TextView
        var rowLayout: LinearLayout

        rowLayout = LinearLayout(this)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Separates each result block from the content above it by 5 pixels.
        layoutParams.topMargin = 5
        rowLayout.layoutParams = layoutParams
        infoLayout.addView(rowLayout)

        rowLayout.addView(createResultText("诊断地址：" + pingResult.domain + " "))
        rowLayout.addView(createResultText("IPv4：" + pingResult.ipv4))

        textView = TextView(this)
        textView.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.text = "Ping"
        infoLayout.addView(textView)

        rowLayout = createRowLayout()
        infoLayout.addView(rowLayout)

        rowLayout.addView(createTextView("最大延迟：" + pingResult.maxDelay + "ms"))
        rowLayout.addView(createTextView("最小延迟：" + pingResult.minDelay + "ms"))
        rowLayout.addView(createTextView("平均延迟：" + pingResult.avgDelay + "ms"))
        rowLayout.addView(createTextView("丢包率：" + pingResult.lossPercent))

        // One line per traceroute node in the order nodeResults yields them; hop 1 at routeIp R
        // with delay 3 gives "1 | R | 3ms | " plus a newline. An empty nodeResults leaves the text
        // blank under the TraceRoute label.
        var hops = ""
        for (nodeResult in tracerouteResult.nodeResults) {
            hops += nodeResult.hop.toString() + " | " + nodeResult.routeIp + " | " + nodeResult.delay + "ms | " + "\n"
        }

        textView = TextView(this)
        textView.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textView.text = "TraceRoute"
        infoLayout.addView(textView)

        textView = TextView(this)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Indents the hop list 10 pixels from the left edge.
        params.leftMargin = 10
        textView.layoutParams = params
        infoLayout.addView(textView)
        textView.text = hops

        // Mirrors the on-screen block; hops already ends with a newline, and one more is appended,
        // leaving a blank line between blocks in the log.
        reportBuilder
            .append("诊断地址：" + pingResult.domain)
            .append("  IPv4：" + pingResult.ipv4 + "\n")
        reportBuilder.append("Ping\n")
        reportBuilder.append("最大延迟：" + pingResult.maxDelay + "ms  ")
        reportBuilder.append("最小延迟：" + pingResult.minDelay + "ms  ")
        reportBuilder.append("平均延迟：" + pingResult.avgDelay + "ms  ")
        reportBuilder.append("丢包率：" + pingResult.lossPercent + "\n")
        reportBuilder.append("TraceRoute\n")
        reportBuilder.append(hops + "\n")

    }

    /**
     * Built once in onCreate and kept in loadingDialog; hasMessage(true) makes the builder show
     * the waiting text set just above.
     */
    private fun createLoadingDialog(): K3CircleProgressLoadingDialog {
        val builder = K3CircleProgressLoadingDialog.Builder(this)
        builder.setMessage("正在检测中，请稍等...", 15, intArrayOf(255, 255, 255, 255))
        builder.hasMessage(true)
        return builder.build()
    }

    /**
     * Reflection writes to the private mActivityInfo field. Any failure is printed and reported as
     * false, and onCreate carries on either way.
     */
    private fun unlockActivityOrientation(activity: Activity): Boolean {
        try {
            // Looked up on Activity itself, because getDeclaredField only sees fields declared by
            // that exact class and not by the runtime subclass.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field.get(activity) as ActivityInfo
            // Changes the ActivityInfo object held by the activity in place; onCreate ignores the
            // returned flag.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
