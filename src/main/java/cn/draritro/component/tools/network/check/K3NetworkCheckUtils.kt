package cn.draritro.component.tools.network.check

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.ping.K3PingCallBack
import cn.draritro.component.tools.network.ping.K3PingResult
import cn.draritro.component.tools.network.ping.K3PingTaskManager
import cn.draritro.component.tools.network.trace.K3TracerouteCallBack
import cn.draritro.component.tools.network.trace.K3TracerouteResult
import cn.draritro.component.tools.network.trace.K3TracerouteTaskManager
import cn.draritro.component.tools.thread.K3ThreadManager
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.JvmStatic

/**
 * 网络调用异常时，提示用户进行网络诊断
 */
object K3NetworkCheckUtils {

    /**
     * NetworkCheckStartListener reads this without a check, so it must be assigned before that
     * listener's click runs.
     */
    internal lateinit var tipsDialog: K3TipsConfirmDialog
    /**
     * Epoch milliseconds of the last cancel; 0 means never cancelled, which turns the cooldown in
     * networkCheck off.
     */
    internal var lastCancelTime: Long = 0

    //ping任务完成个数
    private var pingDoneCount = 0

    //traceroute任务完成个数
    private var tracerouteDoneCount = 0

    //百度域名探测结果
    var baiduPingResult: K3PingResult? = null

    //业务域名探测结果
    var k3PingResult: K3PingResult? = null

    //百度路由跟踪结果
    var baiduTracerouteResult: K3TracerouteResult? = null

    //业务路由跟踪结果
    var k3TracerouteResult: K3TracerouteResult? = null

    //网络类型
    var netType = ""

    //运营商类型
    var operatorType = ""

    //用户id
    var userID = ""

    //guid
    var guid = ""

    //接口使用场景描述
    internal var domainDescription = ""

    /**
     * Does nothing unless context is an Activity and url is non-empty. That check is what makes
     * the later url!! safe.
     */
    @JvmStatic
    fun networkCheck(context: Context?, url: String?) {
        if (context is Activity) {
            if (!TextUtils.isEmpty(url)) {
                K3Logger.d("网络访问异常，开始进行诊断： $url")
                // Elapsed time is truncated to whole seconds. For example, 299999 ms gives 299,
                // which is under 300, so the call is skipped; at 300000 ms the check proceeds.
                if (lastCancelTime > 0 && (System.currentTimeMillis() - lastCancelTime) / 1000 < 300) {
                    K3Logger.d("用户取消网络检测,5分钟内不再显示: " + (System.currentTimeMillis() - lastCancelTime) / 1000)
                    return
                }
                //仅对初始化、登录、支付接口异常进行判断
                var isKeyDomain = false
                // The first matching path wins. The chosen description is kept in
                // domainDescription, which is later forwarded to the diagnosis screen.
                when {
                    url!!.contains("/v5/yi/init") -> {
                        isKeyDomain = true
                        domainDescription = "初始化"
                    }
                    url.contains("/v5/user/login") -> {
                        isKeyDomain = true
                        domainDescription = "登录"
                    }
                    url.contains("/v5/order/unified") -> {
                        isKeyDomain = true
                        domainDescription = "支付"
                    }
                    else -> {
                        isKeyDomain = false
                    }
                }
                if (isKeyDomain) {
                    K3Logger.d("是关键域名诊断： $url")
                    // The probe blocks on network I/O, so it runs off the caller's thread. The
                    // tips are shown only when the probe succeeds.
                    K3ThreadManager.get().execute(Runnable {
                        if (isBaiduReachable()) {
                            K3Logger.d("用户网络无问题")
                            showNetworkCheckTips(context, url)
                        }
                    })
                }
            }
        }
    }

    /**
     * 提示网络检测
     */
    private fun showNetworkCheckTips(activity: Activity, url: String?) {
        K3Logger.d("网络异常提示")
        activity.runOnUiThread(ShowNetworkCheckTipsRunnable(activity, url))
    }

    /**
     * Makes at most two attempts. Any response code ends the loop, and only 200 returns true; a
     * 302, for instance, returns false with no retry. Two exceptions in a row also return false.
     */
    private fun isBaiduReachable(): Boolean {
        val tryCount = 2
        var index = 0
        var result = false
        while (index < tryCount) {
            try {
                val url = URL("https://www.baidu.com")
                val httpURLConnection = url.openConnection() as HttpURLConnection
                var code = httpURLConnection.getResponseCode()
                httpURLConnection.disconnect()
                if (code == HttpURLConnection.HTTP_OK) {
                    result = true
                }
                //拿到响应码即结束，只有异常时才重试
                break
            } catch (e: Exception) {
                index++
            }
        }
        return result
    }

    /**
     * 进行网络诊断,并输出测试数据
     */
    @JvmStatic
    fun getNetworkData(domain: String?, callback: K3NetworkCheckCallback?) {
        // With no callback there is nothing to report to, so no task is started.
        if (callback == null) {
            return
        }
        if (TextUtils.isEmpty(domain)) {
            callback.onFinish(false)
            return
        }
        var host = ""
        try {
            val url = URL(domain!!)
            host = url.host
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFinish(false)
            return
        }
        //1.进行ping

        //1.1组装域名
        var domains = ArrayList<String>()
        domains.add("www.baidu.com")
        domains.add(host)
        val pingTaskManager = K3PingTaskManager.get()
        pingTaskManager.setDomains(domains)
        pingTaskManager.setPingCallBack(object : K3PingCallBack {
            override fun onFinished(pingResult: K3PingResult?, count: Int) {
                if (pingResult != null) {
                    //ping结束
                    if (pingResult.domain == "www.baidu.com") {
                        // Results are routed by their domain string, not by arrival order.
                        baiduPingResult = pingResult
                    } else {
                        k3PingResult = pingResult
                    }
                    // The counter lives on the object and is reset when every domain has
                    // reported or a ping fails, so it is shared across calls.
                    pingDoneCount++
                    if (pingDoneCount == domains.size) {
                        pingDoneCount = 0
                        // The ping task is stopped before traceroute starts on the same domain
                        // list.
                        pingTaskManager.stopTask()
                        K3Logger.d("网络检测域名ping完成")
                        //traceroute
                        val traceManager = K3TracerouteTaskManager.get()
                        traceManager.setDomains(domains)
                        traceManager.setTraceCallBack(object : K3TracerouteCallBack {
                            override fun onFinished(tracerouteResult: K3TracerouteResult?, count: Int) {
                                if (tracerouteResult != null) {
                                    if (tracerouteResult.domain == "www.baidu.com") {
                                        baiduTracerouteResult = tracerouteResult
                                    } else {
                                        k3TracerouteResult = tracerouteResult
                                    }
                                    tracerouteDoneCount++
                                    if (tracerouteDoneCount == domains.size) {
                                        tracerouteDoneCount = 0
                                        K3Logger.d("网络检测域名traceroute完成")
                                        K3Logger.d(baiduTracerouteResult?.nodeResults, false)
                                        traceManager.stopTask()
                                        // This is the only place success is reported. It is
                                        // reached only after both ping and traceroute have
                                        // finished for both domains.
                                        callback.onFinish(true)
                                    }

                                }
                            }
                        })
                        traceManager.startTask()
                    }
                } else {
                    // A null ping result reports failure; the count and the ping task are reset so
                    // that the next diagnosis starts afresh.
                    pingDoneCount = 0
                    pingTaskManager.stopTask()
                    callback.onFinish(false)
                }
            }
        })
        // Starting the task comes last, after the domains and the callback are set.
        pingTaskManager.startTask()
    }
}
