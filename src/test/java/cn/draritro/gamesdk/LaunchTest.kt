/*
 * Robolectric tests for app launch. The application object sets up the data SDK and ignores
 * processes other than the main one. The channel splash hands over to the WelcomeActivity named in
 * manifest metadata. The welcome screen asks for consent once, shows a logo chosen by orientation
 * and then starts the game activity, carrying over a deep link's parameters. Time-driven steps run
 * by advancing the main-looper clock, and started activities are read from the application's
 * shadow, where each read consumes one.
 */
package cn.draritro.gamesdk

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.draritro.apm.datasdk.DataManager
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.gamesdk.base.entity.CommonParamMap
import cn.draritro.gamesdk.channel.impl.el.ElSplashActivity
import com.unity3d.MyApplication
import com.unity3d.android4unity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Jobs 1–3: application start, the channel splash and the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A getter, so each test reads the application of its own Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main-looper clock by millis, running delayed tasks such as the splash and
     * welcome timers.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Removes and returns the next started-activity intent, or null when there is none.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Drawable resource id by name, or 0 if there is no such drawable.
     */
    private fun logo(name: String) = app.resources.getIdentifier(name, "drawable", app.packageName)

    /**
     * Resource id from which the background of the content view's first child was created.
     */
    private fun logoShown(activity: Activity) =
        shadowOf(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).background).createdFromResId

    /**
     * Counts log lines under K3Logger's tag that carry the start banner text.
     */
    private fun banners() = ShadowLog.getLogsForTag(K3Logger.TAG).count { it.msg.contains("游戏启动") }

    @Test
    fun applicationStartSetsUpTheDataSdkAndFiltersOtherProcesses() {
        assertTrue(app is MyApplication)
        assertEquals("2001", DataManager.packageInfo?.gameId)
        assertEquals(5, DataManager.packageInfo?.channelId)

        // Consent is stored before the calls and reset in finally, so later tests start without
        // it.
        K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", true)
        // processName is private on KKKGameSdk and is cleared by reflection between calls, so one
        // attachBaseContext does not keep the name set by the one before it.
        val processName = KKKGameSdk::class.java.getDeclaredField("processName").apply { isAccessible = true }
        try {
            // In a :push sub-process, attachBaseContext must write no start banner.
            ShadowApplication.setProcessName(app.packageName + ":push")
            ShadowLog.clear()
            KKKGameSdk.getInstance().attachBaseContext(app, app)
            assertEquals(0, banners())

            processName.set(KKKGameSdk.getInstance(), null)
            ShadowApplication.setProcessName(app.packageName)
            KKKGameSdk.getInstance().attachBaseContext(app, app)
            // The main process name gives exactly one banner.
            assertEquals(1, banners())
        } finally {
            processName.set(KKKGameSdk.getInstance(), null)
            K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", false)
        }
    }

    @Test
    fun splashOpensTheWelcomeScreenOrNothingWithoutItsMetaData() {
        Robolectric.buildActivity(ElSplashActivity::class.java).setup()
        // 1.5 s of looper time lets the splash's delay run out.
        idle(1500)
        assertEquals(WelcomeActivity::class.java.name, started()?.component?.className)

        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        val welcome = metaData.getString("KKK_MAIN_ACTIVITY2")
        // Without KKK_MAIN_ACTIVITY2 the splash starts nothing; the value is put back in finally.
        metaData.remove("KKK_MAIN_ACTIVITY2")
        try {
            Robolectric.buildActivity(ElSplashActivity::class.java).setup()
            idle(1500)
            assertNull(started())
        } finally {
            metaData.putString("KKK_MAIN_ACTIVITY2", welcome)
        }
    }

    @Test
    fun welcomeAsksConsentOnceShowsTheLogoAndOpensTheGameWithTheDeepLink() {
        // Forces the first-start path so that the consent dialog appears.
        KKKGameSdk.isBeforeInited = false
        K3FileHelper.setBoolToSp(app, "dialog_yinsi_is_agree", "is_agree", false)
        // A deep link of type deep_game with k3_params=abc, plus the log_debug extra.
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("k3scheme://${app.packageName}/k3sdk?type=deep_game&k3_params=abc"))
            .putExtra("log_debug", true)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, deepLink).setup().get()
        idle(100)
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        // Collects the views whose text contains the agree label and clicks the Button whose text
        // is exactly that label.
        val agree = ArrayList<View>().also { consent.window!!.decorView.findViewsWithText(it, "同意", 1) }
        agree.first { it is Button && it.text == "同意" }.performClick()
        idle(100)
        assertTrue(K3FileHelper.getBoolFromSp(app, "dialog_yinsi_is_agree", "is_agree"))
        // After agreeing with the log_debug extra set, CommonParamMap holds auto_test = 1.
        assertEquals(1, CommonParamMap["auto_test"])
        assertEquals(logo("kkk_welecome"), logoShown(welcome))
        // Two seconds later the welcome timer starts MainActivity with the link's k3_params and
        // finishes the welcome screen.
        idle(2000)
        val game = started()!!
        assertEquals(MainActivity::class.java.name, game.component?.className)
        assertEquals("abc", game.getStringExtra("k3_params"))
        assertTrue(welcome.isFinishing)

        // Consent is stored, so a second launch asks nothing; landscape takes the landscape logo.
        ShadowDialog.reset()
        // Changes the orientation on the shared resources, so the second welcome screen picks the
        // _land logo.
        app.resources.configuration.orientation = Configuration.ORIENTATION_LANDSCAPE
        val again = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle(100)
        // Consent is already stored, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(logo("kkk_welecome_land"), logoShown(again))
        idle(2000)
        assertEquals(MainActivity::class.java.name, started()?.component?.className)
    }

    @Test
    fun broughtToFrontRestartsTheGameOnlyForADeepLink() {
        val front = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        // Brought to front without a deep link, the screen finishes at once and starts nothing.
        val plain: Activity = Robolectric.buildActivity(WelcomeActivity::class.java, front).setup().get()
        assertTrue(plain.isFinishing)
        assertNull(started())

        val link = Intent(front).setData(Uri.parse("k3scheme://${app.packageName}/k3sdk?type=deep_game&k3_params=xyz"))
        Robolectric.buildActivity(WelcomeActivity::class.java, link).setup()
        // With a deep link the game starts at once with the link's k3_params, with no looper time
        // needed.
        assertEquals("xyz", started()?.getStringExtra("k3_params"))
    }
}
