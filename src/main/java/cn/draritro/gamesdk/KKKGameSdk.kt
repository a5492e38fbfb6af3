/*
 * Exposes the game-facing SDK surface as a single lazily created instance that logs each call and
 * either forwards it to SdkCore, ErrorHandler, PushHandler or the permission helpers, or posts a
 * task to the main thread through K3MainThreadExecutor. Application-level setup in
 * attachBaseContext and initApplication stops early in non-main processes, but only once the
 * stored consent flag is true. The first init call runs beforeInit and defers SdkCore.init to its
 * callback; later init calls go straight to SdkCore.init, which is tracked by the static
 * isBeforeInited flag. Login, reLogin and charge are throttled with per-instance millisecond
 * timestamps, and role calls fill empty role fields before the parameter check and the posted
 * task.
 */
package cn.draritro.gamesdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.component.tools.debug.K3DebugHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3LogIDUtils
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.permission.K3PermissionUtils
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity
import cn.draritro.component.tools.setting.K3Host
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.view.toast.K3ToastUtils
import cn.draritro.gamesdk.api.PermissionCallBack
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo
import cn.draritro.gamesdk.base.entity.SdkChannelSplash
import cn.draritro.gamesdk.base.inter.ICallback
import cn.draritro.gamesdk.base.inter.IResponse
import cn.draritro.gamesdk.base.inter.KKKGameCallBack
import cn.draritro.gamesdk.base.util.FuseSelfCheckUtil
import cn.draritro.gamesdk.base.util.PermissionUtil
import cn.draritro.gamesdk.entry.CommonEvent
import cn.draritro.gamesdk.framework.ErrorHandler
import cn.draritro.gamesdk.framework.PushHandler
import cn.draritro.gamesdk.framework.SdkCore
import kotlin.jvm.JvmStatic
import kotlin.jvm.Synchronized
import kotlin.jvm.Throws
import org.json.JSONException

/**
 * The lint suppression covers the static singleton held in the companion; the one instance also
 * keeps the splash dialog and the throttle timestamps between calls.
 */
@SuppressLint("StaticFieldLeak")
class KKKGameSdk private constructor() {
    /**
     * Replaced by each showSplashPage call, so hideSplashPage can only reach the most recently
     * created dialog.
     */
    private var splashDialog: SplashDialog? = null

    //进程名
    private var processName: String? = null

    //防重复点击
    private var lastLoginTime: Long = 0
    /**
     * Wall-clock milliseconds of the last accepted call; the starting value 0 makes the first call
     * pass every interval check.
     */
    private var lastReLoginTime: Long = 0
    private var lastChargeTime: Long = 0

    /**
     * Runs before the SDK core is attached, and in a non-main process it returns before any log
     * flush, session reset or core setup once consent has been given.
     */
    open fun attachBaseContext(application: Application, context: Context) {
        K3Logger.LOG_DEBUG = K3DebugHelper.isOwnDebug(application)
        // The process check applies only after the stored consent flag is true; without consent,
        // the rest of this method runs in whatever process calls it.
        if (K3FileHelper.getBoolFromSp(context, "dialog_yinsi_is_agree", "is_agree")) {
            if (processName == null) {
                processName = K3FileHelper.getProcessName(context)
            }
            // A process name that could not be read counts as a non-main process, so setup is
            // skipped. The name is cached on the singleton and read only once.
            if (processName == null || processName != context.packageName) {
                //非主进程不执行后续逻辑
                K3Logger.d("拦截非当前应用进程")
                return
            }
        }

        // Earlier logs are flushed and uploaded before the new session's start marker and session
        // id are written.
        K3Logger.flushAndUploadLog(LogEvent.INIT)

        K3Logger.d("-------------游戏启动--------------", true, true)
        K3Logger.d(K3LogIDUtils.getSessionID())
        // Action ids restart for the new session before the core attaches.
        K3LogIDUtils.resetActionId()

        // Reached only in the main process, or in any process while consent is still missing.
        SdkCore.instance().attachBaseContext(application, context)

        //检查Manifest配置项
        FuseSelfCheckUtil.invokeChecking(context)
        FuseSelfCheckUtil.invokeCheckManifest(context)
        // The manifest and lifecycle self-checks run after the core has been attached.
        FuseSelfCheckUtil.invokeCheckLifeCycle(1000)

    }

    /**
     * Follows the same consent and process rule as attachBaseContext, but first gives a non-main
     * process its own WebView data directory.
     */
    open fun initApplication(application: Application) {
        K3Logger.d(null, true, true)
        if (K3FileHelper.getBoolFromSp(application, "dialog_yinsi_is_agree", "is_agree")) {
            if (processName == null) {
                processName = K3FileHelper.getProcessName(application)
            }
            //android p且不是主进程时，设置webview数据目录后缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // On Android P and later, processes that share an app's WebView data need
                    // distinct directory suffixes, and the suffix must be set before that process
                    // first uses a WebView. The platform throws if it is set too late, so the
                    // exception is caught and only printed.
                    if (application.packageName != processName) {
                        K3Logger.d("android p 设置webview 不同的目录")
                        WebView.setDataDirectorySuffix(processName ?: "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // This check comes after the suffix step on purpose, so non-main processes still get
            // their WebView directory before returning.
            if (processName == null || processName != application.packageName) {
                //非主进程不执行后续逻辑
                K3Logger.d("拦截非当前应用进程")
                return
            }
        }
        SdkCore.instance().initApplication(application)
        FuseSelfCheckUtil.invokeCheckLifeCycle(1001)
    }

    /**
     * Forwarded synchronously, without going through the main-thread executor.
     */
    open fun initWelcomeActivity(activity: Activity, response: IResponse<SdkChannelSplash>?) {
        K3Logger.d(null, true, true)
        SdkCore.instance().initWelcomeActivity(activity, response)
    }

    /**
     * Calling this directly does not set isBeforeInited, so a later init will still run beforeInit
     * once more.
     */
    open fun beforeInit(activity: Activity, response: IResponse<String>) {
        K3Logger.d("-------------初始化之前--------------")
        SdkCore.instance().beforeInit(activity, response)
    }

    /**
     * Returns right away; the init sequence runs later on the main thread inside InitRunnable.
     */
    open fun init(activity: Activity, info: KKKGameInitInfo, back: KKKGameCallBack) {
        K3Logger.d("-------------初始化--------------", true, true)

        K3MainThreadExecutor.execute(InitRunnable(activity, info, back, this))

    }

    open fun login(activity: Activity) {
        K3Logger.d("-------------登录--------------", true, true)
        // Example: an accepted login at t=10000 ms blocks a call at 13000 ms (3000 < 5000). The
        // next call that can pass is at 15000 ms or later, because refused calls never move the
        // timestamp.
        if (System.currentTimeMillis() - lastLoginTime < 5000) {
            K3Logger.d("防双击拦截，调用SDK登录接口间隔不能太快", true, true)
            return
        }
        lastLoginTime = System.currentTimeMillis()
        K3MainThreadExecutor.execute(LoginTask(activity))
    }

    open fun reLogin(activity: Activity) {
        K3Logger.d("-------------切换账号--------------", true, true)
        // reLogin is also refused within 5 seconds of the last accepted login, and it never
        // updates lastLoginTime itself.
        if (System.currentTimeMillis() - lastLoginTime < 5000) {
            K3Logger.d("刚调了login，调用reLogin间隔不能太快", true, true)
            return
        }
        if (System.currentTimeMillis() - lastReLoginTime < 5000) {
            K3Logger.d("防双击拦截，调用SDK切换账号间隔不能太快", true, true)
            return
        }
        // The action id is reset only after both throttle checks pass, so refused calls leave the
        // current id in place.
        K3LogIDUtils.resetActionId()
        lastReLoginTime = System.currentTimeMillis()
        K3MainThreadExecutor.execute(ReLoginTask(activity))
    }

    open fun checkUserInfo(activity: Activity, info: KKKGameUserInfo) {
        K3Logger.d(null, true, true)
        K3MainThreadExecutor.execute(CheckUserInfoTask(activity, info))
    }

    open fun charge(activity: Activity, info: KKKGameChargeInfo) {
        K3Logger.d("-------------充值--------------", true, true)
        // Uses a 1-second window and, unlike login, tells the user with a toast when a call is
        // dropped.
        if (System.currentTimeMillis() - lastChargeTime < 1000) {
            K3ToastUtils.showLong(activity, "操作过于频繁")
            K3Logger.d("防双击拦截，调用SDK充值接口间隔不能太快", true, true)
            return
        }
        K3LogIDUtils.resetActionId()
        lastChargeTime = System.currentTimeMillis()
        // The parameters are checked and logged on the calling thread before the charge task is
        // posted.
        FuseSelfCheckUtil.invokeCheckChargeParam(info)
        K3Logger.d(info, false)
        K3MainThreadExecutor.execute(ChargeTask(activity, info))
    }

    open fun hasExitView(activity: Activity): Boolean {
        K3Logger.d(null, true, true)
        // Answered synchronously from the core, so the caller can decide right away whether to
        // show its own exit UI.
        return SdkCore.instance().hasExitView(activity)
    }

    open fun showExitView(activity: Activity) {
        K3Logger.d("-------------退出游戏--------------", true, true)
        K3LogIDUtils.resetActionId()
        K3MainThreadExecutor.execute(ShowExitViewTask(activity))
    }

    open fun roleLogin(activity: Activity, data: KKKGameRoleData) {
        K3Logger.d(null, true, true)
        // The defaults are written into the caller's own object, because apply returns the same
        // instance it receives.
        val newData = applyRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(newData)
        K3MainThreadExecutor.execute(RoleLoginTask(activity,newData))
    }

    open fun roleCreate(activity: Activity, data: KKKGameRoleData) {
        K3Logger.d(null, true, true)
        val newData = applyRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(newData)
        K3MainThreadExecutor.execute(RoleCreateTask(activity, newData))
    }

    open fun roleLevelUpdate(activity: Activity, data: KKKGameRoleData) {
        K3Logger.d(null, true, true)
        val newData = applyRoleDefaults(data)
        FuseSelfCheckUtil.invokeCheckRoleParam(newData)
        K3MainThreadExecutor.execute(RoleLevelUpdateTask(activity, newData))
    }

    open fun showPersonView(activity: Activity) {
        K3Logger.d(null, true, true)
        K3LogIDUtils.resetActionId()
        K3MainThreadExecutor.execute(ShowPersonViewTask(activity))
    }

    open fun onStart(activity: Activity) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onStart(activity)
    }

    open fun onRestart(activity: Activity) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onRestart(activity)
    }

    open fun onPause(activity: Activity) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onPause(activity)
    }

    open fun onResume(activity: Activity) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onResume(activity)
        // The lifecycle self-check runs after the core's onResume.
        FuseSelfCheckUtil.invokeCheckLifeCycle(1003)
    }

    open fun onStop(activity: Activity) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onStop(activity)
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onWindowFocusChanged(hasFocus)
    }

    open fun onDestroy(activity: Activity) {
        K3Logger.d(null, true, true)
        K3LogIDUtils.resetActionId()
        SdkCore.instance().onDestroy(activity)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onActivityResult(requestCode, resultCode, data)
    }

    open fun onNewIntent(intent: Intent) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onNewIntent(intent)
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
        K3Logger.d(null, true, true)
        SdkCore.instance().onConfigurationChanged(newConfig!!)
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        K3Logger.d(null, true, true)
        // The primitive IntArray is boxed to Array<Int> to match the signature SdkCore expects.
        SdkCore.instance().onRequestPermissionsResult(requestCode, permissions, grantResults.toTypedArray())
    }

    open fun getPackageId(context: Context): String {
        return SdkCore.instance().getPackageId(context)
    }

    open fun getDeployId(context: Context): Int {
        K3Logger.d(null, true, true)
        return SdkCore.instance().getDeployId(context)
    }

    /**
     * Runs on the main thread and chooses between a direct core init and a beforeInit step
     * followed by init.
     */
    class InitRunnable(private val activity: Activity, private val info: KKKGameInitInfo, private val back: KKKGameCallBack, private val sdk: KKKGameSdk) :
        Runnable {

        override fun run() {
            // The flag is shared process-wide and set before beforeInit is called. A second init
            // posted while beforeInit is still pending goes straight to SdkCore.init.
            if (isBeforeInited) {
                //已执行过初始化之前的流程
                SdkCore.instance().init(activity, info, back)
            } else {
                //先执行初始化之前的流程
                isBeforeInited = true
                // SdkCore.init is not called here; it runs only when BeforeInitCallback receives
                // its response.
                sdk.beforeInit(activity, BeforeInitCallback(activity, info, back))
            }

            // Runs in both branches right after dispatch, not after init has finished.
            FuseSelfCheckUtil.invokeCheckLifeCycle(1002)
        }

        /**
         * Ignores state, msg and content, so SdkCore.init proceeds whatever the beforeInit outcome
         * was.
         */
        class BeforeInitCallback(private val activity: Activity, private val info: KKKGameInitInfo, private val back: KKKGameCallBack) :
            IResponse<String> {
            override fun onResponse(state: Int, msg: String, content: String?) {
                onInitResult(state, msg, content)
            }

            //初始化之前执行结束
            private fun onInitResult(state: Int, msg: String, content: String?) {
                SdkCore.instance().init(activity, info, back)
            }
        }


    }

    open fun openGmPage(context: Context?) {
        K3Logger.d("-------------打开客服--------------", true, true)
        K3LogIDUtils.resetActionId()
        SdkCore.instance().openGmPage(context!!)
    }

    /**
     * 已弃用，请调用 openAgreementView
     */
    @Deprecated("已废弃", replaceWith = ReplaceWith(expression = "调用openAgreementView代替"))
    open fun openPrivacy(context: Context?) {
        K3Logger.d("已废弃", true, true)
        SdkCore.instance().openPrivacy(context!!)
    }

    open fun openAgreementView(context: Context?, time: Long) {
        K3Logger.d(time, true, true)
        SdkCore.instance().openAgreementView(context!!, time)

    }

    open fun getCurrentUserId(activity: Activity): String {
        return ""
    }

    open fun openRealNamePage(context: Context?, type: Int) {
        K3Logger.d(type, true, true)
        K3LogIDUtils.resetActionId()
        SdkCore.instance().openRealNamePage(context!!, type)

    }

    //检查是否绑定手机号
    open fun checkBindPhoneState(): Boolean {
        // Read synchronously from the core and logged before it is returned.
        val isBound = SdkCore.instance().checkBindPhoneState()
        K3Logger.d(isBound, true, true)
        return isBound
    }

    //打开绑定手机号页面
    open fun openBindPhonePage(activity: Activity, callback: ICallback?) {
        // Only whether a callback was given is logged, not the callback itself.
        K3Logger.d(if (callback == null) "callback is null" else "", true, true)
        SdkCore.instance().openBindPhonePage(activity, callback)
    }

    //问卷调查
    open fun openQuestionnaire(questionnaire: String) {
        K3Logger.d(questionnaire, true, true)
        SdkCore.instance().openQuestionnaire(questionnaire)

    }

    /**
     * JvmOverloads adds a Java overload that leaves out tips and uses the default.
     */
    @JvmOverloads
    open fun checkPermission(activity: Activity, permissions: Array<String>?, back: PermissionCallBack, tips: String = "") {
        K3Logger.d(null, true, true)
        PermissionUtil.applyPermissionWithTips(activity, permissions, back, tips)
    }

    /**
     * 已弃用
     *
     * @param activity
     * @param permission
     * @return
     */
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = ""))
    open fun shouldShowRequestPermissionRationaleCompat(activity: Activity, permission: String): Boolean {
        K3Logger.d("已废弃", true, true)
        return K3PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(activity, permission)
    }

    /**
     * 已弃用
     *
     * @param activity
     */
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = ""))
    open fun goToSettingPage(activity: Activity) {
        K3Logger.d(null, true, true)
        K3PermissionUtils.goSetting(activity)
    }

    /**
     * The three host switches differ only in the selector passed to K3Host.setHost along with the
     * activity.
     */
    open fun changeHostDemo(activity: Activity) {
        K3Logger.d("CP禁止调用0", true, true)
        K3Host.setHost(activity, 1)
    }

    open fun changeHostTest(activity: Activity) {
        K3Logger.d("CP禁止调用1", true, true)
        K3Host.setHost(activity, 4)
    }

    open fun changeHostOnline(activity: Activity) {
        K3Logger.d("CP禁止调用2", true, true)
        K3Host.setHost(activity, 2)
    }

    /**
     * JvmOverloads lets Java callers leave out extra. The result is whatever the core returns for
     * the named function and may be null.
     */
    @JvmOverloads
    open fun extendFunctionExecute(activity: Activity, function: String, param: String?, extra: Any? = null): Any? {
        K3Logger.d("$function $param", true, true)
        return SdkCore.instance().extendFunctionExecute(activity, function, param, extra)
    }

    open fun showSplashPage(activity: Activity) {
        K3Logger.d(null, true, true)

        // A new dialog is built on every call, and only the newest one is kept in the field.
        splashDialog = SplashDialog(activity)
        // The dialog is shown only when the splash image is found; otherwise a toast names the
        // file it looked for.
        if (splashDialog?.hasSplashImage(activity) == true) {
            splashDialog?.show()
        } else {
            K3ToastUtils.showLong(activity.applicationContext, "找不到：kkk_splash.png")
        }
    }

    open fun hideSplashPage() {
        // Does nothing if showSplashPage has never created a dialog.
        splashDialog?.dismiss()

    }

    /**
     * 已弃用
     *
     * @param activity
     * @param event
     * @param map
     */
    @Deprecated(message = "已废弃", replaceWith = ReplaceWith(expression = ""))
    open fun onEvent(activity: Activity, event: CommonEvent, map: Map<String, String>) {
    }

    open fun initErrorHandler(context: Context) {
        ErrorHandler.instance().init(context)
    }

    @Throws(JSONException::class)
    open fun configErrorHandler(context: Context, config: String) {
        // A JSONException raised while applying config reaches the caller, as the Throws
        // annotation declares for Java callers.
        ErrorHandler.instance().config(context, config)
    }

    open fun initPushApp(application: Application) {
        // The push, error-handler and package-id entry points forward without the call logging
        // used elsewhere.
        PushHandler.instance().initApp(application)
    }

    open fun initPush(activity: Activity) {
        PushHandler.instance().init(activity)
    }

    /**
     * RoleLogin|RoleCreate|RoleLevelUpdate
     *
     */
    private fun applyRoleDefaults(data: KKKGameRoleData) = data.apply {
        //空值统一处理为"0"
        if (TextUtils.isEmpty(power)) {
            // TextUtils.isEmpty is true for both null and "", so either becomes "0". For example,
            // power = "" becomes "0", while power = "1200" is kept. The same rule applies to
            // professionId, partyRoleId and partyId.
            power = "0"
        }
        if (TextUtils.isEmpty(professionId)) {
            professionId = "0"
        }
        if (TextUtils.isEmpty(partyRoleId)) {
            partyRoleId = "0"
        }
        if (TextUtils.isEmpty(partyId)) {
            partyId = "0"
        }
    }

    companion object {
        /**
         * Public and static, so one value covers every init call in the process; InitRunnable sets
         * it to true and nothing here sets it back.
         */
        @JvmStatic
        var isBeforeInited = false

        //首次使用时创建
        private var sdk: KKKGameSdk? = null
            get() {
                // The getter creates the instance on first read; getInstance is synchronized, so
                // concurrent first calls through it share one instance.
                if (field == null) {
                    field = KKKGameSdk()
                }
                return field
            }

        @JvmStatic
        @Synchronized
        fun getInstance(): KKKGameSdk {
            // Cannot be null, because the getter above creates the instance before returning it.
            return sdk!!
        }

    }
}
