/*
 * Robolectric tests for the network check. A request to a login URL that fails raises a tip
 * dialog, and confirming the tip opens K3NetworkCheckActivity, which runs its checks and fills its
 * rows; the ping and traceroute task managers are also driven directly. A local HttpServer answers
 * the reachability host, while the login URL points at a port with no listener, so the login
 * request fails. Results are posted to the main looper, so the helpers poll it. setUp resets the
 * shared cancel time and turns on debug logging so later log assertions can find their lines.
 */
package cn.draritro.component.tools.network.check

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.ping.K3PingCallBack
import cn.draritro.component.tools.network.ping.K3PingResult
import cn.draritro.component.tools.network.ping.K3PingTaskManager
import cn.draritro.component.tools.network.trace.K3TracerouteCallBack
import cn.draritro.component.tools.network.trace.K3TracerouteResult
import cn.draritro.component.tools.network.trace.K3TracerouteTaskManager
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog
import com.sun.net.httpserver.HttpServer
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.LocalHosts

@RunWith(RobolectricTestRunner::class)
class NetworkCheckTest {
    private lateinit var baidu: HttpServer
    /**
     * Built once per test instance; closedPort() closes its socket before returning, so this URL
     * names a port that was just released and normally has no listener.
     */
    private val loginUrl = "http://127.0.0.1:${closedPort()}/online/v5/user/login"

    @Before
    fun setUp() {
        // Every request gets status 200 with no body (length -1), and the exchange is closed at
        // once.
        baidu = LocalHosts.httpServer { it.sendResponseHeaders(200, -1); it.close() }
        LocalHosts.route("www.baidu.com", baidu.address.port)
        // Clears any cancel left by an earlier test; tipRules shows that a cancel within five
        // minutes keeps networkCheck from showing its tip.
        K3NetworkCheckUtils.lastCancelTime = 0
        // logged() reads what K3Logger writes under its tag; the flag is switched on here and off
        // again in tearDown so it does not carry into other tests.
        K3Logger.LOG_DEBUG = true
    }

    @After
    fun tearDown() {
        baidu.stop(0)
        K3Logger.LOG_DEBUG = false
    }

    /**
     * Binds port 0 to get a free port from the system and releases it straight away.
     */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs pending main-looper tasks and checks done every 50 ms until it holds or the deadline
     * passes; seconds = 10 gives a 10_000 ms window. It returns false instead of throwing, so each
     * caller decides whether to assert.
     */
    private fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Depth-first list of the text of every TextView under view, buttons included, in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Clicks the first view, depth-first, whose text equals text exactly; it throws if the dialog
     * has no window or no such view.
     */
    private fun click(dialog: Dialog, text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(dialog.window!!.decorView)!!.performClick()
    }

    /**
     * ShadowDialog keeps dialogs after they are dismissed, so this count includes tips that were
     * already cancelled.
     */
    private fun shownTips() = ShadowDialog.getShownDialogs().filterIsInstance<K3TipsConfirmDialog>()

    /**
     * Waits up to 10 s for at least count tips and returns the newest one.
     */
    private fun awaitTip(count: Int): K3TipsConfirmDialog {
        assertTrue(waitFor(10) { shownTips().size >= count })
        return shownTips().last()
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag(K3Logger.TAG).any { it.msg.contains(text) }

    @Test
    fun failingLoginShowsTipAndConfirmRunsTheCheckScreen() {
        val activity = activity()
        K3NetworkCheckUtils.networkCheck(activity, loginUrl)
        val tip = awaitTip(1)
        assertTrue(tip.isShowing)

        // Confirming dismisses the tip and starts the check screen with the URL and a description
        // of which kind of request it is.
        click(tip, "确定")
        assertFalse(tip.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(K3NetworkCheckActivity::class.java.name, intent.component!!.className)
        assertEquals(loginUrl, intent.getStringExtra("url"))
        assertEquals("登录", intent.getStringExtra("domainDescription"))

        // The screen is built from the same intent the tip started, so it sees the same extras.
        val screen = Robolectric.buildActivity(K3NetworkCheckActivity::class.java, intent).setup().get()
        val content = screen.window.decorView
        assertTrue(texts(content).any { it.startsWith("机型：") })
        assertTrue(texts(content).contains("诊断地址：登录"))
        assertTrue(screen.loadingDialog.isShowing)

        // The loading dialog stays up until every check has finished, which can take up to 60 s.
        assertTrue(waitFor(60) { !screen.loadingDialog.isShowing })
        val rows = texts(content)
        // Each checked-address row ends with a space, and a route row reads hop | IP | followed by
        // more fields.
        assertTrue(rows.contains("诊断地址：www.baidu.com "))
        assertTrue(rows.contains("诊断地址：127.0.0.1 "))
        assertTrue(rows.contains("IPv4：127.0.0.1"))
        assertTrue(rows.contains("丢包率：0%"))
        assertTrue(rows.any { it.startsWith("1 | 127.0.0.1 | ") })
        assertEquals("检测完成，请将检测结果截图发给客服。", ShadowToast.getTextOfLatestToast())
        assertTrue(logged("诊断地址：127.0.0.1  IPv4：127.0.0.1"))
    }

    @Test
    fun tipRules() {
        val activity = activity()
        K3NetworkCheckUtils.networkCheck(activity, loginUrl)
        val tip = awaitTip(1)
        click(tip, "取消")
        assertFalse(tip.isShowing)
        // within 5 minutes of the cancel
        K3NetworkCheckUtils.networkCheck(activity, loginUrl)

        // Moves the cancel 301 s into the past, beyond the 300_000 ms window. The next calls are
        // then judged only by context and URL: an info URL, an application context and an empty
        // URL show nothing, and only the order URL adds a second tip.
        K3NetworkCheckUtils.lastCancelTime = System.currentTimeMillis() - 301_000
        K3NetworkCheckUtils.networkCheck(activity, "http://127.0.0.1:1/online/v5/user/info")
        K3NetworkCheckUtils.networkCheck(activity.applicationContext, loginUrl)
        K3NetworkCheckUtils.networkCheck(activity, "")
        K3NetworkCheckUtils.networkCheck(activity, loginUrl.replace("user/login", "order/unified"))
        awaitTip(2)
        // Idles one more second so that a late extra tip would be counted before the exact check.
        waitFor(1) { false }
        assertEquals(2, shownTips().size)
        // The kind of the last tip is kept on K3NetworkCheckUtils; here it is the payment kind.
        assertEquals("支付", K3NetworkCheckUtils.domainDescription)
    }

    @Test
    fun emptyOrMalformedUrlOnTheScreenReportsFailure() {
        for (url in listOf("", "not a url")) {
            // Cleared each round so the second URL's toast cannot be mistaken for the first one's.
            ShadowToast.reset()
            val intent = Intent().putExtra("url", url)
            val screen = Robolectric.buildActivity(K3NetworkCheckActivity::class.java, intent).setup().get()
            // A single idle is enough, because the failure is reported without waiting on any
            // background check.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(screen.loadingDialog.isShowing)
            assertEquals("检测失败。", ShadowToast.getTextOfLatestToast())
        }
        assertTrue(logged("网络检测失败。"))
    }

    @Test
    fun pingAndTracerouteOfLocalAndUnresolvableHosts() {
        val domains = listOf("no-such-host.invalid", "127.0.0.1")
        // Concurrent maps keep the results correct if the callbacks run off the test thread.
        val pings = ConcurrentHashMap<String, K3PingResult>()
        val ping = K3PingTaskManager.get()
        ping.setDomains(domains)
        ping.setPingCallBack(object : K3PingCallBack {
            override fun onFinished(pingResult: K3PingResult?, count: Int) {
                pings[pingResult!!.domain] = pingResult
            }
        })
        ping.startTask()
        val traces = ConcurrentHashMap<String, K3TracerouteResult>()
        val trace = K3TracerouteTaskManager.get()
        trace.setDomains(domains)
        trace.setTraceCallBack(object : K3TracerouteCallBack {
            override fun onFinished(tracerouteResult: K3TracerouteResult?, count: Int) {
                traces[tracerouteResult!!.domain] = tracerouteResult
            }
        })
        trace.startTask()
        // Both managers run at the same time, and each must report both domains within 20 s.
        assertTrue(waitFor(20) { pings.size == 2 && traces.size == 2 })
        // Stopped before the assertions so no task keeps running into later tests.
        ping.stopTask()
        trace.stopTask()

        val lost = pings.getValue("no-such-host.invalid")
        assertEquals("100%", lost.lossPercent)
        assertEquals("", lost.ipv4)
        val local = pings.getValue("127.0.0.1")
        assertEquals("0%", local.lossPercent)
        assertTrue(local.minDelay <= local.avgDelay && local.avgDelay <= local.maxDelay && local.maxDelay > 0)
        // An unresolved host traces as a single * node, and loopback is one hop to itself.
        assertEquals(listOf("*"), traces.getValue("no-such-host.invalid").nodeResults.map { it.routeIp })
        assertEquals(listOf(1 to "127.0.0.1"), traces.getValue("127.0.0.1").nodeResults.map { it.hop to it.routeIp })
    }
}
