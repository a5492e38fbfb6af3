/*
 * Drives the data SDK against a local HTTP server under Robolectric. Before each test the server
 * starts, the data-center host is routed to it, the packet directory is cleared and a fresh
 * DataSdkManager is initialised. Every request is recorded as method, URI, Authorization header
 * and body. The server answers from the queued answers list, taking the first entry whose URI part
 * matches, using each only once, and otherwise answering 200 "ok". Private state is read and set
 * by reflection. waitFor polls because flushes, uploads and sends run on background threads.
 */
package cn.draritro.apm.datasdk

import android.app.Activity
import cn.draritro.apm.datasdk.datacenter.DataCenterEventAgent
import cn.draritro.apm.datasdk.datacenter.DataCenterEventKey
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.PackageInfo
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testsupport.LocalHosts

@RunWith(RobolectricTestRunner::class)
class DataSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir by lazy { File(app.filesDir, "packets") }
    private val received = CopyOnWriteArrayList<String>()
    private val answers = CopyOnWriteArrayList<Triple<String, Int, String>>() // uri part, code, body
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = LocalHosts.httpServer { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            received.add("${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("Authorization")} $body")
            // Finding and removing the answer happen in one synchronized block, so two concurrent
            // requests cannot take the same queued answer.
            val answer = synchronized(answers) { answers.firstOrNull { "${ex.requestURI}".contains(it.first) }?.also { answers.remove(it) } }
            val (_, code, text) = answer ?: Triple("", 200, "ok")
            // The length sent is text.length, which equals the byte count only while bodies stay
            // ASCII.
            ex.sendResponseHeaders(code, text.length.toLong())
            ex.responseBody.use { it.write(text.toByteArray()) }
        }
        // Removes packets from earlier tests so that packets() checks see only this test's files.
        dir.deleteRecursively()
        // init asks https://datacenter.example for the report config: answer here, not on the network.
        LocalHosts.route("datacenter.example", server.address.port)
        freshManager().init(config())
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    // A new manager with its own threads: the app's start (or a destroyed activity) used the old one.
    private fun freshManager(): DataSdkManager {
        // Clearing the static instance field makes getInstance build a new manager.
        DataSdkManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return DataSdkManager.getInstance()
    }

    private fun config() = K3DataConfig().apply {
        context = app
        packetDirPath = dir.absolutePath
        packageInfo = PackageInfo().apply { gameId = "2001"; channelName = "el"; packageId = "1001" }
    }

    private fun packets() = dir.listFiles()?.toList() ?: emptyList()

    /**
     * A Class reads a static field with a null receiver. Any other object reads its own field,
     * looked up on its runtime class only, not on its superclasses.
     */
    private fun field(owner: Any, name: String): Any? {
        val type = owner as? Class<*> ?: owner.javaClass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(if (owner is Class<*>) null else owner)
    }

    private fun setReporter(name: String, value: Any) =
        DataCenterReporter::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /**
     * The uploader is the writer field of the manager's logThread.
     */
    private fun uploader() = field(field(DataSdkManager.getInstance(), "logThread")!!, "writer") as LogUploader

    /**
     * Polls every 20 ms and fails with the name of the awaited condition once ten seconds have
     * passed.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun loggerLinesLandInThePacketFileAndUploadOnceTheTokenArrives() {
        LocalHosts.route("proj.sls.example", server.address.port)
        K3Logger.i("first line")
        K3Logger.flushLog()
        waitFor("packet file") { packets().any { it.readText().contains("first line") } }

        K3Logger.uploadLog(LogEvent.INIT)
        waitFor("upload waiting for the token") { field(uploader(), "waitingEvent") == LogEvent.INIT }
        assertTrue(received.none { it.contains("/logstores/") })

        // The token comes from fetchReportConfig's answer, which the hidden public key can't decrypt here.
        (field(uploader(), "uploadCallback") as UploadCallback).onConfigResult(true, SecurityConfig().apply {
            endpoint = "http://sls.example"; project = "proj"; logstore = "client"
            accessKeyId = "id"; accessKeySecret = "secret"; securityToken = "token"
        })
        waitFor("packet posted and deleted") { received.any { it.contains("first line") } && packets().isEmpty() }
        val post = received.first { it.contains("first line") }
        // In received the Authorization header sits between the URI and the body, so this checks
        // the path and the start of the header together.
        assertTrue(post, post.startsWith("POST /logstores/client/shards/lb LOG id:"))
        assertTrue(post, post.contains("\"event_name\":\"init\""))

        // An empty packet is dropped and doesn't hold back the next upload.
        File(dir, "1.packet").createNewFile()
        K3Logger.uploadLog(LogEvent.INIT)
        K3Logger.i("second line")
        // Writes the new line and uploads it in one call. The token is already held, so no
        // callback step is needed.
        K3Logger.flushAndUploadLog(LogEvent.INIT)
        waitFor("flush and upload") { received.any { it.contains("second line") } && packets().isEmpty() }
    }

    @Test
    fun aFlushPast20MbUploadsWithReachMax() {
        dir.mkdirs()
        RandomAccessFile(File(dir, "1.packet"), "rw").use { it.setLength(20L * 1024 * 1024 + 1) }
        K3Logger.i("one more line")
        K3Logger.flushLog()
        waitFor("REACH_MAX upload") { field(uploader(), "waitingEvent") == LogEvent.REACH_MAX }
    }

    @Test
    fun addLogPastTheCapacityDrops() {
        val manager = freshManager()
        for (i in 0..200) K3Logger.i("cap-$i.")
        manager.init(config())
        K3Logger.flushLog()
        waitFor("flush") { packets().any { it.readText().contains("cap-0.") } }
        assertFalse(packets().any { it.readText().contains("cap-200.") })
    }

    @Test
    fun sendPostsToTheServerAndAnswersTheResponse() {
        answers.add(Triple("/rt", 200, "pong"))
        val got = CopyOnWriteArrayList<String>()
        fun model(url: String) = RealTimeSendModel().apply {
            this.url = url
            dataBytes = "ping".toByteArray()
            response = object : IResponse {
                override fun onCompleted(code: Int, msg: String?) { got.add("$url $code $msg") }
            }
        }
        val url = "http://127.0.0.1:${server.address.port}/rt"
        DataSdkManager.getInstance().send(model(""))
        DataSdkManager.getInstance().send(model(url))
        waitFor("answer") { got.isNotEmpty() }
        assertEquals(listOf("$url 200 pong"), got)
        assertTrue(received.contains("POST /rt null ping"))
    }

    @Test
    fun fetchReportConfigAnswerSetsTheSwitchAndKeepAliveGap() {
        setReporter("reportSwitch", -1)
        DataCenterReporter.keepAliveGap = 300
        val options = """{"options":{"enable.report":false,"keepalive.gap":120}}"""
        answers.add(Triple("gameid=2002", 500, "busy"))
        answers.add(Triple("gameid=2002", 200, Base64.getEncoder().encodeToString(options.toByteArray())))
        val results = CopyOnWriteArrayList<Boolean>()
        val listener = object : UploadCallback {
            override fun onConfigResult(isSucceed: Boolean, aliConfig: SecurityConfig?) { results.add(isSucceed) }
        }
        val pkg = PackageInfo().apply { gameId = "2002"; channelName = "el"; packageId = "1001" }
        DataCenterReporter.fetchReportConfig(pkg, listener)
        DataCenterReporter.fetchReportConfig(pkg, listener)
        waitFor("config answers") { results.size == 2 }
        // The 500 answer is a failure and changes nothing; the 200 one has no token fields, a failure too.
        assertEquals(listOf(false, false), results)
        assertEquals(120, DataCenterReporter.keepAliveGap)
        assertEquals(0, field(DataCenterReporter::class.java, "reportSwitch"))
        // Exactly two GET requests carry this game id, one per fetch, so the 500 answer was not
        // retried.
        assertEquals(2, received.count { it.startsWith("GET /ops.gif?bus=0&sys=android&gameid=2002") })
        setReporter("reportSwitch", -1)
        DataCenterReporter.keepAliveGap = 300
    }

    @Test
    fun eventNamesStayTheSameOnATurkishDevice() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try {
            DataLog.setup(false, true)
            setReporter("lastKeepAliveTime", 0L)
            DataCenterReporter.reportEvent(DataCenterEventKey.SDK_KEEPALIVE, -1, null)
            assertTrue(ShadowLog.getLogsForTag("K3DataSdk").any { it.msg.contains("\"pn\":\"sdk_keepalive\"") })
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun keepAliveHeartbeatRunsUntilOnDestroy() {
        // Stops any agent left running before the test changes its settings.
        DataCenterEventAgent.onDestroy()
        setReporter("reportSwitch", 1)
        setReporter("lastKeepAliveTime", 0L)
        DataCenterReporter.keepAliveGap = 1
        DataCenterEventAgent.start()
        waitFor("heartbeat") { field(DataCenterReporter::class.java, "lastKeepAliveTime") != 0L }
        DataCenterEventAgent.onDestroy()
        val last = field(DataCenterReporter::class.java, "lastKeepAliveTime")
        Thread.sleep(1500)
        assertEquals(last, field(DataCenterReporter::class.java, "lastKeepAliveTime"))
        setReporter("reportSwitch", -1)
        DataCenterReporter.keepAliveGap = 300
    }

    @Test
    fun onUserAgreedFillsTheSensitiveDeviceFields() {
        DataManager.deviceInfo = null
        DataSdkManager.getInstance().init(config())
        waitFor("device info") { DataManager.deviceInfo?.getGameName()?.isNotEmpty() == true }
        assertEquals("", DataManager.deviceInfo?.getUtma())

        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        DataSdkManager.getInstance().onUserAgreed(activity)
        waitFor("sensitive fields") { DataManager.deviceInfo!!.getRoot() != -1 && DataManager.deviceInfo!!.getNetworkType() != -1 }
        val info = DataManager.deviceInfo!!
        assertTrue(info.getUtma().isNotEmpty())
        assertTrue(info.getScreen().contains("*"))
        assertTrue(K3FileHelper.getBoolFromSp(app, "kkk_data", "zzzzzz"))
    }

    @Test
    fun initWithoutConfigOrGameIdChangesNothing() {
        val before = DataManager.packageInfo
        DataSdkManager.getInstance().init(null)
        DataSdkManager.getInstance().init(config().apply { packageInfo?.gameId = "" })
        assertSame(before, DataManager.packageInfo)
    }
}
