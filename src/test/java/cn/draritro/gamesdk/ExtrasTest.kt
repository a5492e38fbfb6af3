/*
 * Robolectric tests for the extra services of the KKKGameSdk singleton: runtime permissions and
 * their result callback, the rationale check and the settings page, the splash dialog, the crash
 * handler, push setup, and the self-check that writes errors under the K3Log tag. The SDK is one
 * instance for the whole process, so the tests check outcomes through Robolectric shadows and log
 * entries rather than through SDK state. Any global a test changes, such as the default crash
 * handler or manifest metadata, is put back afterwards.
 */
package cn.draritro.gamesdk

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Looper
import android.provider.Settings
import android.util.Log
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.base.util.FuseSelfCheckUtil
import org.json.JSONException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExtrasTest {
    private val sdk = KKKGameSdk.getInstance()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns a freshly constructed, empty AssetManager, so assets such as the splash image cannot
     * be found.
     */
    class NoAssetsActivity : Activity() {
        override fun getAssets(): AssetManager = AssetManager::class.java.getDeclaredConstructor().newInstance()
    }

    /**
     * Keeps the last arrays handed to checkPermissionResult; both stay null until the SDK answers.
     */
    private class Answer : PermissionCallBack {
        var granted: Array<String>? = null
        var denied: Array<String>? = null
        override fun checkPermissionResult(grantedPermission: Array<String>?, deniedPermission: Array<String>?) {
            granted = grantedPermission
            denied = deniedPermission
        }
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Error-level entries under the K3Log tag whose message contains text.
     */
    private fun errors(text: String) = ShadowLog.getLogsForTag("K3Log").filter { it.type == Log.ERROR && it.msg.contains(text) }

    @Test
    fun checkPermissionShowsTipsRequestsMissingAndAnswersGrantedAndDenied() {
        // Only CAMERA is held before the check, so just the other two permissions should be
        // requested.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = activity()
        val answer = Answer()
        sdk.checkPermission(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE), answer, "需要相机和电话权限")
        idle()
        // The tips text passed to checkPermission is shown as a toast.
        assertEquals("需要相机和电话权限", ShadowToast.getTextOfLatestToast())
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // No answer yet, because the SDK waits for the result of the request.
        assertEquals(null, answer.granted)

        // Feeds the result back with the shadow's request code. Worked example: CAMERA was already
        // held, READ_PHONE_STATE is granted and WRITE_EXTERNAL_STORAGE is denied, so granted gets
        // two entries and denied gets one.
        sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE), answer.granted)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), answer.denied)
    }

    @Test
    fun checkPermissionAlreadyGrantedAnswersAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = activity()
        val answer = Answer()
        sdk.checkPermission(activity, arrayOf(Manifest.permission.CAMERA), answer)
        // When nothing is missing there is no request at all, and the answer comes at once with an
        // empty, not null, denied array.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), answer.granted)
        assertEquals(0, answer.denied!!.size)
    }

    @Test
    fun rationaleAndSettingsPage() {
        val activity = activity()
        // The shadow answers true for CAMERA only; every other permission keeps the default false.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        assertTrue(sdk.shouldShowRequestPermissionRationaleCompat(activity, Manifest.permission.CAMERA))
        assertFalse(sdk.shouldShowRequestPermissionRationaleCompat(activity, Manifest.permission.READ_PHONE_STATE))

        sdk.goToSettingPage(activity)
        val intent = shadowOf(activity).nextStartedActivity
        // The settings intent points at this app through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:${app.packageName}", intent.dataString)
    }

    @Test
    fun splashPageShowsImageFullScreenAndHides() {
        sdk.showSplashPage(activity())
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SplashDialog && dialog.isShowing)
        sdk.hideSplashPage()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun splashPageWithoutImageToasts() {
        // The activity's empty assets leave the splash image missing.
        sdk.showSplashPage(Robolectric.buildActivity(NoAssetsActivity::class.java).setup().get())
        idle()
        assertEquals("找不到：kkk_splash.png", ShadowToast.getTextOfLatestToast())
        // No dialog is created when the image is missing.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun errorHandlerLogsCrashAndHandsItOn() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        var handedOn: Throwable? = null
        // Installed before initErrorHandler so the test can see whether the SDK's handler passes
        // the crash on to the handler it found.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        try {
            sdk.initErrorHandler(app)
            val crash = IllegalStateException("crash-for-test")
            // Calls the handler directly instead of throwing, so the test thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertSame(crash, handedOn)
            assertEquals(1, errors("crash-for-test").size)
        } finally {
            // Restores the JVM-wide handler whatever the outcome, because every other test shares
            // it.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
        sdk.configErrorHandler(app, "{\"upload\":true}")
        // A valid JSON config is accepted, and malformed JSON comes out as a JSONException.
        assertThrows(JSONException::class.java) { sdk.configErrorHandler(app, "{upload") }
    }

    @Test
    fun pushCreatesChannelAndAsksNotificationPermission() {
        sdk.initPushApp(app)
        // The notification channel's id equals the package name.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(app.packageName))

        val activity = activity()
        sdk.initPush(activity)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun selfCheckPassesAtStartAndLogsLifecycleOutOfOrder() {
        // At start the self-check has flagged nothing, before any lifecycle call is made.
        assertEquals(0, errors("自检").size)
        // Calling onResume without the lifecycle calls that normally come before it is reported
        // once as a lifecycle order error.
        sdk.onResume(activity())
        assertEquals(1, errors("生命周期顺序错误 1003").size)
    }

    @Test
    fun selfCheckLogsMissingMetaData() {
        // Edits the manifest metadata that Robolectric serves for this package, so the SDK reads
        // the change.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        val key = metaData.getString("ProductKey")
        metaData.remove("ProductKey")
        try {
            FuseSelfCheckUtil.invokeCheckManifest(app)
        } finally {
            // Put back before the assertion runs, so a failing check still leaves the key in place
            // for other tests.
            metaData.putString("ProductKey", key)
        }
        assertEquals(1, errors("ProductKey").size)
    }

    @Test
    fun selfCheckLogsZeroAmountAndEmptyRoleId() {
        // Only the amount is wrong here, so the single error must name amount=0.
        val charge = KKKGameChargeInfo().apply { amount = 0; roleId = "r1"; serverId = "s1" }
        FuseSelfCheckUtil.invokeCheckChargeParam(charge)
        assertEquals(1, errors("amount=0").size)

        // Only roleId is empty, so exactly one error about it is expected.
        val role = KKKGameRoleData().apply { roleId = ""; serverId = "s1"; roleName = "n"; roleLevel = "1" }
        FuseSelfCheckUtil.invokeCheckRoleParam(role)
        assertEquals(1, errors("roleId为空").size)
    }
}
