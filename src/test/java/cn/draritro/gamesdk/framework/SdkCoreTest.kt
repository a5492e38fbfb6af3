/*
 * Robolectric tests that drive the game SDK through MainActivity's SDKCall and SDKCallWithRet,
 * reading the replies from UnityPlayer.messages and the request lines that FuseServer records.
 * Each test launches a MainActivity, accepts consent if asked, and waits until init has stored a
 * result before running login, pay, logout, role upload, page and exit flows. setUp starts the
 * server, clears the messages and zeroes the SDK's private debounce times; tests call it again
 * between steps to get a clean message list with no debounce. Any manifest, host or payment
 * setting a test changes is put back.
 */
package cn.draritro.gamesdk.framework

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.draritro.apm.datasdk.DataManager
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.gamesdk.KKKGameSdk
import cn.draritro.gamesdk.base.entity.CommonParamMap
import cn.draritro.gamesdk.base.entity.FuseLoginStack
import com.quicksdk.Payment
import com.quicksdk.QuickSDK
import com.quicksdk.User
import com.quicksdk.entity.UserInfo
import com.quicksdk.notifier.LoginNotifier
import com.quicksdk.notifier.SwitchAccountNotifier
import com.unity3d.android4unity.MainActivity
import com.unity3d.player.UnityPlayer
import fuseserver.FuseServer
import java.security.Permission
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The game SDK as MainActivity (Unity's side) drives it, against the QuickSDK and fuse stand-ins.
 * KKKGameSdk and SdkCore are process singletons, so every test starts a fresh MainActivity and
 * clears the debounce times.
 */
@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {

    @Before
    fun setUp() {
        // Port 18780 is also the port the opened page URLs must point at.
        FuseServer.start(18780)
        UnityPlayer.messages.clear()
        // Zeroing these private times means no call is turned away as coming too soon after an
        // earlier test's call.
        for (name in listOf("lastLoginTime", "lastReLoginTime", "lastChargeTime")) {
            KKKGameSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.setLong(KKKGameSdk.getInstance(), 0L)
        }
    }

    /**
     * Runs the main looper every 20 ms until condition holds, and fails after 10 s with a message
     * naming what it waited for.
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Fifteen rounds of about 20 ms each, used before asserting that nothing more happened.
     */
    private fun settle() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * result_init is private and stays empty until init has answered, so an empty string means
     * init is not done.
     */
    private fun initResult(activity: MainActivity): String =
        MainActivity::class.java.getDeclaredField("result_init").apply { isAccessible = true }.get(activity) as String

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The consent dialog shows only when consent has not been stored yet.
        if (dialogShowing()) click("同意")
        idleUntil("init") { initResult(activity) != "" }
        return activity
    }

    private fun dialogShowing(): Boolean = ShadowDialog.getLatestDialog()?.isShowing == true

    /**
     * Clicks the first Button, depth-first, with exactly this text in the newest dialog, then runs
     * the tasks the click posts.
     */
    private fun click(text: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        fun find(view: View): Button? = when {
            view is Button && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(dialog.window!!.decorView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts the messages first so only replies to this call are searched. Returns the text after
     * SDK_LOGIN_RET~, which is the auth code, or empty on cancel.
     */
    private fun login(activity: MainActivity): String {
        val count = UnityPlayer.messages.size
        activity.SDKCall("SDK_LOGIN", "")
        idleUntil("login") { UnityPlayer.messages.drop(count).any { it.startsWith("SDK_LOGIN_RET~") } }
        return UnityPlayer.messages.drop(count).first { it.startsWith("SDK_LOGIN_RET~") }.removePrefix("SDK_LOGIN_RET~")
    }

    /**
     * Each recorded line starts with the request path and a space, followed by its parameters.
     */
    private fun lastRequest(): String = FuseServer.requests.last()

    @Test
    fun consentOnceThenInitGivesResultAndAgeLevel() {
        // Forces the first-start path so that the consent dialog is shown.
        KKKGameSdk.isBeforeInited = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("consent dialog", dialogShowing())
        click("同意")
        assertTrue(K3FileHelper.getBoolFromSp(activity, "dialog_yinsi_is_agree", "is_agree"))
        idleUntil("init") { initResult(activity) != "" }
        // Init is sent with the manifest's package_id of 1001.
        assertTrue(lastRequest(), lastRequest().startsWith("/online/v5/yi/init ") && lastRequest().contains("package_id=1001"))

        // A second SDK_INIT after init answers at once with the stored result 1.
        activity.SDKCall("SDK_INIT", "")
        assertEquals("SDK_INIT_RET~1", UnityPlayer.messages.last())
        assertEquals("3", activity.SDKCallWithRet("SDK_GetAgeLevel", ""))
    }

    @Test
    fun loginGivesAuthCodeAndFillsTheSdkOnce() {
        val activity = launch()
        val authCode = login(activity)
        // Login info is kept per user id in FuseLoginStack.
        val info = FuseLoginStack.getLoginInfo(FuseLoginStack.lastLoginUserId)!!.data
        assertEquals(info.getString("auth_code"), authCode)
        // The channel user id is sent with its el_ prefix.
        assertTrue(lastRequest(), lastRequest().startsWith("/online/v5/user/login ") && lastRequest().contains("channel_uid=el_"))
        assertEquals(info.getString("guid"), K3FileHelper.getStringFromSp(activity, "fuse_guid", "guid", null))
        assertEquals(info.getString("user_id"), DataManager.userInfo?.userId)
        assertFalse(KKKGameSdk.getInstance().checkBindPhoneState())

        val requests = FuseServer.requests.size
        val messages = UnityPlayer.messages.size
        // A second SDK_LOGIN right after the first is ignored: no new request and no new message.
        activity.SDKCall("SDK_LOGIN", "")
        settle()
        assertEquals(requests, FuseServer.requests.size)
        assertEquals(messages, UnityPlayer.messages.size)

        // Feeds back the user, channel and guid; the getters then answer with them, with channel
        // id 311 returned as text.
        activity.SDKCallWithRet("SDK_LOGIN_CHECK", """{"user_id":"${info.getString("user_id")}","channel_id":311,"guid":"${info.getString("guid")}"}""")
        assertEquals(info.getString("user_id"), activity.SDKCallWithRet("getUid", ""))
        assertEquals(info.getString("guid"), activity.SDKCallWithRet("getGuid", ""))
        assertEquals("311", activity.SDKCallWithRet("getChannelId", ""))
    }

    /**
     * Reads a private notifier field of the QuickSDK instance so the test can fire the channel's
     * callbacks itself.
     */
    private fun <T> notifier(name: String): T =
        @Suppress("UNCHECKED_CAST") (QuickSDK::class.java.getDeclaredField(name).apply { isAccessible = true }.get(QuickSDK.getInstance()) as T)

    @Test
    fun cancelledOrSwitchedChannelLoginAnswersTheGameOnce() {
        val activity = launch()
        // The player cancels the channel's login: the game hears an empty login result.
        notifier<LoginNotifier>("loginNotifier").onCancel()
        // A cancel answers the game with an empty login result.
        idleUntil("cancel") { UnityPlayer.messages.contains("SDK_LOGIN_RET~") }

        // An account switched in the channel is the next login, with no second channel login.
        setUp()
        // The UserInfo carries the uid el_switched, which the next login request must carry.
        notifier<SwitchAccountNotifier>("switchAccountNotifier").onSuccess(UserInfo("el_switched", "t", "p"))
        login(activity)
        settle()
        // Exactly one login result after the switch shows that no second channel login ran.
        assertEquals(1, UnityPlayer.messages.count { it.startsWith("SDK_LOGIN_RET~") })
        assertTrue(lastRequest(), lastRequest().contains("channel_uid=el_switched"))
    }

    @Test
    fun logoutLogsInAgainAndChannelLogoutReachesTheGame() {
        val activity = launch()
        val first = login(activity)
        // Clears the first login's message and the debounce before logging out.
        setUp()
        activity.SDKCall("SDK_LOGOUT", "")
        idleUntil("relogin") { UnityPlayer.messages.any { it.startsWith("SDK_LOGIN_RET~") } }
        // The order matters: the logout reply comes first, then a login reply with a new auth
        // code.
        assertEquals("SDK_LOGOUT_RET~", UnityPlayer.messages[0])
        assertNotEquals("SDK_LOGIN_RET~$first", UnityPlayer.messages[1])

        // A logout the channel starts itself: reloginOnFinish, and MainActivity switches account.
        setUp()
        // The channel's own logout, made without any SDKCall.
        User.getInstance().logout(activity)
        idleUntil("channel logout") { UnityPlayer.messages.any { it.startsWith("SDK_LOGIN_RET~") } }
        assertEquals("SDK_LOGOUT_RET~", UnityPlayer.messages[0])
    }

    @Test
    fun payOrdersThenAnswersUnpaidOrPaidWithDebounce() {
        val activity = launch()
        login(activity)
        UnityPlayer.messages.clear()
        // A price of 6 becomes amount=600 in the order request, that is price × 100.
        val order = """{"price":6,"roleID":"r1","serverId":"s1","roleName":"n","serverName":"sn","roleLevel":"9","cpOrder":"cp1"}"""
        try {
            activity.SDKCall("SDK_PAY", order)
            // By default the channel pay result is unpaid, which is answered with an empty pay
            // result.
            idleUntil("unpaid") { UnityPlayer.messages.isNotEmpty() }
            assertEquals("SDK_PAY_RET~", UnityPlayer.messages.last())
            assertTrue(lastRequest(), lastRequest().startsWith("/online/v5/order/unified ") && lastRequest().contains("amount=600"))

            setUp()
            // Makes the channel report a paid order; it is reset in finally so later tests see
            // unpaid again.
            Payment.getInstance().setPayResultForTest(true)
            activity.SDKCall("SDK_PAY", order)
            idleUntil("paid") { UnityPlayer.messages.isNotEmpty() }
            assertEquals("SDK_PAY_RET~1", UnityPlayer.messages.last())

            val requests = FuseServer.requests.size
            // There is no setUp before this third pay, so lastChargeTime is still recent: the
            // result is a toast and no request.
            activity.SDKCall("SDK_PAY", order)
            settle()
            assertEquals("操作过于频繁", ShadowToast.getTextOfLatestToast())
            assertEquals(requests, FuseServer.requests.size)
        } finally {
            Payment.getInstance().setPayResultForTest(false)
        }
    }

    @Test
    fun roleDataReachesChannelAndDataSdk() {
        val activity = launch()
        // Uploads ext 1, 2 and 3 with levels 1, 5 and 6; each upload must reach both the channel
        // and DataManager.
        for ((ext, level) in listOf("1" to "1", "2" to "5", "3" to "6")) {
            activity.SDKCall("SDK_UPLOAD_USER_DATA", """{"ext":"$ext","roleID":"r$ext","roleName":"hero","roleLevel":"$level","serverId":"s1","money":"8"}""")
            shadowOf(Looper.getMainLooper()).idle()
            val role = User.getInstance().lastGameRoleInfo
            assertEquals("r$ext", role.gameRoleID)
            assertEquals(level, role.gameUserLevel)
            assertEquals("r$ext", DataManager.roleInfo?.roleId)
            assertEquals(level, DataManager.roleInfo?.roleLevel)
        }
    }

    @Test
    fun queriesAnswerFromTheManifest() {
        val activity = launch()
        // The values come from the manifest: deploy 5, package 1001 and channel el.
        assertEquals("5", activity.SDKCallWithRet("getDeployId", ""))
        assertEquals("1001", activity.SDKCallWithRet("getPackageId", ""))
        assertEquals("1001", activity.SDKCallWithRet("getAssetsValue", "package_id"))
        assertEquals("el", activity.SDKCallWithRet("channelName", ""))
        assertTrue(JSONObject(activity.SDKCallWithRet("phoneData", "")).getString("os").startsWith("Android"))
    }

    @Test
    fun pagesOpenTheFuseServersPage() {
        val activity = launch()
        val shadow = shadowOf(activity)
        // Drops the activity starts made during launch.
        shadow.clearNextStartedActivities()
        activity.SDKCallWithRet("SDK_OpenAgrementView", "2")
        activity.SDKCallWithRet("SDK_OpenQuestionnaire", "q7")
        activity.SDKCallWithRet("SDK_OpenGmPage", "")
        KKKGameSdk.getInstance().openRealNamePage(activity, 1)
        KKKGameSdk.getInstance().openBindPhonePage(activity, null)
        KKKGameSdk.getInstance().showPersonView(activity)
        // Started intents come back newest first, the reverse of the order of the calls.
        for (page in listOf("person?", "bindphone?", "realname?", "gm?", "questionnaire?", "agreement?")) {
            val intent = shadow.nextStartedActivity
            assertNotNull(page, intent)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString, intent.dataString!!.startsWith("http://127.0.0.1:18780/online/v5/page/$page"))
        }
    }

    /**
     * Carries the exit status out of checkExit.
     */
    private class ExitCalled(val status: Int) : SecurityException()

    /**
     * Installs a security manager that allows everything but turns an exit into ExitCalled, then
     * runs block. It returns the status found anywhere in the exception's cause chain and rethrows
     * any other exception. The manager is always removed, and a block that never exits fails the
     * test.
     */
    private fun expectExit(block: () -> Unit): Int {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled(status)
        })
        try {
            block()
        } catch (e: Throwable) {
            generateSequence(e) { it.cause }.filterIsInstance<ExitCalled>().firstOrNull()?.let { return it.status }
            throw e
        } finally {
            System.setSecurityManager(null)
        }
        throw AssertionError("no exit")
    }

    @Test
    fun backKeyEndsInExitViewOnFinish() {
        val activity = launch()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        // With the SDK's own exit dialog, confirming ends in exit status 0.
        assertEquals(0, expectExit { click("确定") })

        // With the channel's exit dialog in use, back exits on the next idle and there is no SDK
        // dialog to click.
        QuickSDK.getInstance().setShowExitDialogForTest(true)
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(0, expectExit { shadowOf(Looper.getMainLooper()).idle() })
        } finally {
            QuickSDK.getInstance().setShowExitDialogForTest(false)
        }
    }

    @Test
    fun changeHostSendsTheNextRequestThere() {
        val activity = launch()
        // Switches the SDK to the test host, so the next login's path starts with /test/.
        KKKGameSdk.getInstance().changeHostTest(activity)
        login(activity)
        assertTrue(lastRequest(), lastRequest().startsWith("/test/v5/user/login "))
        // Resets the login debounce before the next login.
        setUp()
        KKKGameSdk.getInstance().changeHostDemo(activity)
        login(activity)
        assertTrue(lastRequest(), lastRequest().startsWith("/demo/v5/user/login "))
        // Switches back to the online host so later tests of the shared singleton use /online/.
        KKKGameSdk.getInstance().changeHostOnline(activity)
    }

    @Test
    fun channelInitFailureAndFuseErrorReachTheGame() {
        val app = RuntimeEnvironment.getApplication()
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // An empty ProductCode makes the channel init fail, giving result 0; the code is restored
        // right after launch.
        metaData.putString("ProductCode", "")
        val failed = launch()
        metaData.putString("ProductCode", "el_12345")
        assertEquals("0", initResult(failed))

        val packageId = CommonParamMap["package_id"]
        // With an empty package_id the init request is still sent, but init answers 0; the old
        // value is put back in finally.
        CommonParamMap.put("package_id", "")
        try {
            val activity = launch()
            assertEquals("0", initResult(activity))
            assertTrue(lastRequest(), lastRequest().startsWith("/online/v5/yi/init "))
        } finally {
            CommonParamMap.put("package_id", packageId)
        }
    }
}
