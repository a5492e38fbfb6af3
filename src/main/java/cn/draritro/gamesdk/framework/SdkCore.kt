/*
 * Stands between the game and the channel. Game calls such as init, login, reLogin, showExitView,
 * role events and lifecycle events are handed to the single channel, and charge reaches it only
 * after the server has created an order. The channel's answers come back through the IFuseResponse
 * overrides, which confirm them with the fuse server through post before the game's
 * KKKGameCallBack hears of them. The stored activity and callback are shared by every step, so
 * init must run first. onInit and onLogin return silently while no activity is stored, and every
 * result is dropped while the callback is null.
 */
package cn.draritro.gamesdk.framework

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import cn.draritro.apm.datasdk.DataManager
import cn.draritro.apm.datasdk.DataSdkManager
import cn.draritro.apm.datasdk.K3DataConfig
import cn.draritro.apm.datasdk.datacenter.DataCenterEventAgent
import cn.draritro.apm.datasdk.entity.PackageInfo
import cn.draritro.apm.datasdk.entity.RoleInfo
import cn.draritro.apm.datasdk.entity.UserInfo
import cn.draritro.component.tools.device.DeviceIdStore
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.msa.K3MsaHandler
import cn.draritro.component.tools.network.check.K3NetworkCheckUtils
import cn.draritro.component.tools.setting.K3Host
import cn.draritro.component.tools.thread.K3MainThreadExecutor
import cn.draritro.component.tools.thread.K3ThreadManager
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog
import cn.draritro.gamesdk.base.Version
import cn.draritro.gamesdk.base.entity.ChannelLoginResult
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo
import cn.draritro.gamesdk.base.entity.CommonParamMap
import cn.draritro.gamesdk.base.entity.FuseLoginStack
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo
import cn.draritro.gamesdk.base.entity.KKKGameRoleData
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo
import cn.draritro.gamesdk.base.entity.LoginInfo
import cn.draritro.gamesdk.base.entity.SdkChannelSplash
import cn.draritro.gamesdk.base.inter.ICallback
import cn.draritro.gamesdk.base.inter.IFuseResponse
import cn.draritro.gamesdk.base.inter.IResponse
import cn.draritro.gamesdk.base.inter.KKKGameCallBack
import cn.draritro.gamesdk.base.util.MetaDataUtil
import cn.draritro.gamesdk.base.util.PermissionUtil
import cn.draritro.gamesdk.channel.BaseChannel
import cn.draritro.gamesdk.channel.impl.el.ElChannel
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The SDK's work behind KKKGameSdk: owns the one channel and answers for it, talks to the fuse
 * server and gives the game its results through KKKGameCallBack.
 */
class SdkCore private constructor() : IFuseResponse {
    /**
     * Fixed at construction. Its channelCode and version also feed the data SDK's PackageInfo and
     * CommonParamMap.
     */
    private val channel: BaseChannel = ElChannel()
    /**
     * The latest activity passed to init, login, reLogin, charge or showExitView. The server round
     * trips, onActivityResult and openQuestionnaire all use it, and no code here sets it back to
     * null.
     */
    private var activity: Activity? = null
    /**
     * Only init sets it, so later calls keep the callback from the first init.
     */
    private var callBack: KKKGameCallBack? = null

    // 切换账号时，渠道登出后重新登录
    private var reLogging = false

    /**
     * Builds the data SDK's package identity from manifest metadata. The channel id is the deploy
     * id when checkDeployId accepts it, and otherwise the platform channel id. Debug mode and
     * logging both follow K3Logger's debug flag.
     */
    fun attachBaseContext(application: Application, context: Context) {
        val packageInfo = PackageInfo()
        packageInfo.gameId = MetaDataUtil.getGameId(context)
        packageInfo.packageId = MetaDataUtil.get3kPackageId(context)
        packageInfo.channelId = if (MetaDataUtil.checkDeployId(context)) MetaDataUtil.getDeployId(context) else MetaDataUtil.getPlatformChannelId(context)
        packageInfo.channelName = channel.channelCode
        packageInfo.channelVersion = channel.version
        packageInfo.fuseVersion = Version.FUSE_VERSION_NAME
        val config = K3DataConfig()
        config.context = application
        config.packageInfo = packageInfo
        config.isDebug = K3Logger.LOG_DEBUG
        config.isLogEnabled = K3Logger.LOG_DEBUG
        DataSdkManager.getInstance().init(config)
    }

    /**
     * Only prepares K3MsaHandler here. The OAID lookup itself waits for consent in beforeInit.
     */
    fun initApplication(application: Application) {
        K3MsaHandler.get().initApplication(application)
        DataCenterEventAgent.start()
    }

    /**
     * Always answers code 0 with a null splash, so the caller goes on without a channel splash
     * screen.
     */
    fun initWelcomeActivity(activity: Activity, response: IResponse<SdkChannelSplash>?) {
        response?.onResponse(0, "no channel splash", null)
    }

    /**
     * Collects device identifiers only after privacy consent. A stored agreement skips the dialog.
     * Otherwise the agree button stores the flag, tells the data SDK and starts the OAID lookup
     * before answering 0. The decline button answers -1 and stores nothing, so the dialog comes
     * back on the next start.
     */
    fun beforeInit(activity: Activity, response: IResponse<String>) {
        if (K3FileHelper.getBoolFromSp(activity, "dialog_yinsi_is_agree", "is_agree")) {
            initOaid(activity)
            response.onResponse(0, "agreed", null)
            return
        }
        // Declared before construction so that each button listener can dismiss the dialog it
        // belongs to.
        var dialog: K3TipsConfirmDialog? = null
        dialog = K3TipsConfirmDialog(activity, "用户协议与隐私政策",
            "请阅读并同意用户协议与隐私政策，我们将按其收集和使用设备信息，用于登录、支付和安全保障。",
            "同意", "不同意",
            View.OnClickListener {
                dialog?.dismiss()
                K3FileHelper.setBoolToSp(activity, "dialog_yinsi_is_agree", "is_agree", true)
                DataSdkManager.getInstance().onUserAgreed(activity)
                initOaid(activity)
                response.onResponse(0, "agreed", null)
            },
            View.OnClickListener {
                dialog?.dismiss()
                response.onResponse(-1, "disagreed", null)
            })
        dialog.show()
    }

    /**
     * DataManager registers its own OaidInitCallback when it has no stored OAID; one is added here
     * only when it is not registered yet.
     */
    private fun initOaid(activity: Activity) {
        val msa = K3MsaHandler.get()
        // Only a DataManager.OaidInitCallback counts. Passing null when one is already listed
        // stops init from adding a second one when beforeInit runs again.
        val registered = msa.callbackList.any { it is DataManager.OaidInitCallback }
        msa.init(activity.application, if (registered) null else DataManager.OaidInitCallback(activity.application))
    }

    /**
     * The activity and callback are stored first: onInit returns early without an activity, so a
     * channel answer that came before these assignments would be lost. CommonParamMap is filled
     * before the channel starts, so the later /v5/yi/init request carries it.
     */
    fun init(activity: Activity, info: KKKGameInitInfo, back: KKKGameCallBack) {
        this.activity = activity
        this.callBack = back
        CommonParamMap.init(activity, channel.channelCode, channel.version)
        channel.init2(activity, info, this)
    }

    /**
     * A nonzero channel code goes straight to the game. Code 0 still needs the server's
     * /v5/yi/init. On success the game gets the data JSON as text, and otherwise it gets the
     * server's msg. For example, state 3 with msg "x" gives initOnFinish(3, "x").
     */
    override fun onInit(code: Long, msg: String) {
        val activity = activity ?: return
        if (code != 0L) {
            callBack?.initOnFinish(code.toInt(), msg)
            return
        }
        post(activity, "/v5/yi/init", emptyMap()) { state, message, data ->
            callBack?.initOnFinish(state, if (state == 0) data.toString() else message)
        }
    }

    /**
     * Starts the channel login with an empty LoginInfo. The result arrives in onLogin.
     */
    fun login(activity: Activity) {
        this.activity = activity
        channel.login2(activity, LoginInfo())
    }

    /**
     * A nonzero code passes through unchanged. Code 0 with no result becomes -1, so the game never
     * sees success without a user. Otherwise the channel's uid, token and user name are exchanged
     * at /v5/user/login for the fuse user_id and guid.
     */
    override fun onLogin(code: Long, msg: String, result: ChannelLoginResult?, extra: Any?) {
        val activity = activity ?: return
        if (code != 0L || result == null) {
            callBack?.loginOnFinish(if (code != 0L) code.toInt() else -1, msg)
            return
        }
        val params = mapOf(
            "channel_uid" to result.userId,
            "channel_token" to result.data.optString("token"),
            "channel_user_name" to result.data.optString("user_name")
        )
        post(activity, "/v5/user/login", params) { state, message, data ->
            if (state != 0) {
                callBack?.loginOnFinish(state, message)
                return@post
            }
            // optString gives an empty string when the answer lacks a field, and that empty value
            // is still stored and spread below.
            val userId = data.optString("user_id")
            val guid = data.optString("guid")
            // The login is recorded everywhere later steps read it: FuseLoginStack for charge,
            // openPage and checkBindPhoneState, then the network checker, shared preferences, the
            // guid file and the data SDK. Only after all of that does the game hear of success,
            // with the server's data JSON.
            FuseLoginStack.putLoginInfo(CommonBackLoginInfo(userId, data))
            K3NetworkCheckUtils.userID = userId
            K3NetworkCheckUtils.guid = guid
            K3FileHelper.setStringToSp(activity, "fuse_guid", "guid", guid)
            DeviceIdStore.writeGuidFile(activity, guid)
            val userInfo = UserInfo()
            userInfo.userId = userId
            userInfo.guid = guid
            userInfo.reg_type = data.optInt("reg_type")
            DataSdkManager.getInstance().setUserInfo(userInfo)
            callBack?.loginOnFinish(0, data.toString())
        }
    }

    /**
     * Switching account is a logout followed by a login. The flag makes onLogout report
     * logoutOnFinish and call login again, instead of treating the logout as one the channel
     * started.
     */
    fun reLogin(activity: Activity) {
        this.activity = activity
        reLogging = true
        channel.logout2(activity)
    }

    /**
     * The flag is cleared before login runs, so a later logout is again taken as the channel's own
     * unless reLogin sets the flag once more.
     */
    override fun onLogout(code: Long, msg: String) {
        if (!reLogging) {
            // 渠道自己发起的登出
            callBack?.reloginOnFinish(code.toInt(), msg)
            return
        }
        reLogging = false
        callBack?.logoutOnFinish(code.toInt(), msg)
        activity?.let { login(it) }
    }

    /**
     * Only logs the fields. Nothing is sent or checked.
     */
    fun checkUserInfo(activity: Activity, info: KKKGameUserInfo) {
        K3Logger.d("checkUserInfo userId=${info.userId} deployId=${info.deployId} loginStatus=${info.loginStatus}")
    }

    /**
     * Creates the order on the fuse server first. Only a state-0 answer reaches the channel: info
     * gets the server's order_id, and the whole data JSON goes to pay2. Any failure goes to
     * chargeOnFinish without the channel seeing it. A null value, such as lastLoginUserId before
     * any login, is sent as an empty string by post.
     */
    fun charge(activity: Activity, info: KKKGameChargeInfo) {
        this.activity = activity
        val params = mapOf(
            "user_id" to FuseLoginStack.lastLoginUserId,
            "uid" to info.uid,
            "amount" to info.amount,
            "server_id" to info.serverId,
            "server_name" to info.serverName,
            "role_id" to info.roleId,
            "role_name" to info.roleName,
            "role_level" to info.roleLevel,
            "product_id" to info.productIdCp,
            "product_name" to info.productName,
            "callback_info" to info.callBackInfo,
            "callback_url" to info.callbackURL,
            "cp_sign" to info.cpSign
        )
        post(activity, "/v5/order/unified", params) { state, message, data ->
            if (state != 0) {
                callBack?.chargeOnFinish(state, message)
                return@post
            }
            info.orderId = data.optString("order_id")
            channel.pay2(activity, info, data)
        }
    }

    /**
     * The channel's pay result goes to the game unchanged, with the code cut to Int.
     */
    override fun onPayFinish(code: Long, msg: String) {
        callBack?.chargeOnFinish(code.toInt(), msg)
    }

    /**
     * Always true, so the game always hands the exit flow to showExitView.
     */
    fun hasExitView(activity: Activity): Boolean = true

    /**
     * A channel that wants its own exit flow takes it over entirely and reports through onExit.
     * Otherwise a confirm dialog reports 0 on confirm, while cancel only closes the dialog with no
     * callback.
     */
    fun showExitView(activity: Activity) {
        this.activity = activity
        if (channel.shouldShowExitDialog()) {
            channel.exit2(activity)
            return
        }
        var dialog: K3TipsConfirmDialog? = null
        dialog = K3TipsConfirmDialog(activity, "退出游戏", "确定要退出游戏吗？", "确定", "取消",
            View.OnClickListener {
                dialog?.dismiss()
                callBack?.exitViewOnFinish(0, "exit")
            },
            View.OnClickListener { dialog?.dismiss() })
        dialog.show()
    }

    override fun onExit(code: Long, msg: String) {
        callBack?.exitViewOnFinish(code.toInt(), msg)
    }

    /**
     * Each role event goes to the channel under its own hook. The same role data then replaces the
     * data SDK's role info.
     */
    fun roleCreate(activity: Activity, data: KKKGameRoleData) {
        channel.submitGameRoleData(activity, data)
        setRoleInfo(data)
    }

    fun roleLogin(activity: Activity, data: KKKGameRoleData) {
        channel.updateGameRoleData(activity, data)
        setRoleInfo(data)
    }

    fun roleLevelUpdate(activity: Activity, data: KKKGameRoleData) {
        channel.onRoleLevelUp(activity, data)
        setRoleInfo(data)
    }

    /**
     * Null fields become empty strings, so a partly filled role still replaces every field of the
     * previous role. The user's money is stored as balance.
     */
    private fun setRoleInfo(data: KKKGameRoleData) {
        val roleInfo = RoleInfo()
        roleInfo.serverId = data.serverId ?: ""
        roleInfo.serverName = data.serverName ?: ""
        roleInfo.roleId = data.roleId ?: ""
        roleInfo.roleName = data.roleName ?: ""
        roleInfo.roleLevel = data.roleLevel ?: ""
        roleInfo.vipLevel = data.vipLevel ?: ""
        roleInfo.balance = data.userMoney ?: ""
        DataSdkManager.getInstance().setRoleInfo(roleInfo)
    }

    fun showPersonView(activity: Activity) {
        openPage(activity, "person", "")
    }

    fun openGmPage(context: Context) {
        openPage(context, "gm", "")
    }

    fun openPrivacy(context: Context) {
        openPage(context, "privacy", "")
    }

    /**
     * The extra query is appended after the common ones, so it must start with "&". For time 1700
     * the URL ends with "&type=1700".
     */
    fun openAgreementView(context: Context, time: Long) {
        openPage(context, "agreement", "&type=$time")
    }

    fun openRealNamePage(context: Context, type: Int) {
        openPage(context, "realname", "&type=$type")
    }

    /**
     * The callback gets code 0 and the page URL as soon as the browser is asked to open it, not
     * after the phone is bound.
     */
    fun openBindPhonePage(activity: Activity, callback: ICallback?) {
        val url = openPage(activity, "bindphone", "")
        callback?.onCallback(0, url)
    }

    /**
     * Uses the stored activity, so nothing opens until one of the methods that store it has run.
     * The id is URL-encoded before it is appended.
     */
    fun openQuestionnaire(questionnaire: String) {
        activity?.let { openPage(it, "questionnaire", "&id=" + URLEncoder.encode(questionnaire, "UTF-8")) }
    }

    /**
     * Reads the server data that onLogin saved for the last user. With no login, or with no
     * is_bind_phone field (optInt then gives 0), it answers false.
     */
    fun checkBindPhoneState(): Boolean {
        val loginInfo = FuseLoginStack.getLoginInfo(FuseLoginStack.lastLoginUserId) ?: return false
        return loginInfo.data.optInt("is_bind_phone") == 1
    }

    /**
     * Opens the fuse server's page in the browser and returns its URL.
     */
    private fun openPage(context: Context, page: String, query: String): String {
        // For page "gm", package 1001 and no login, this gives the base URL plus
        // "/v5/page/gm?package_id=1001&user_id=" with an empty user id.
        val url = K3Host.getBaseUrl(context) + "/v5/page/" + page +
                "?package_id=" + MetaDataUtil.get3kPackageId(context) +
                "&user_id=" + (FuseLoginStack.lastLoginUserId ?: "") + query
        K3Logger.d("open page $url")
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return url
    }

    /**
     * Handles no function names. Every call answers the game with the function name and an empty
     * result, and returns null.
     */
    fun extendFunctionExecute(activity: Activity, function: String, param: String?, extra: Any?): Any? {
        callBack?.extendFunctionOnFinish(function, "")
        return null
    }

    fun getPackageId(context: Context): String = MetaDataUtil.get3kPackageId(context)

    fun getDeployId(context: Context): Int = MetaDataUtil.getDeployId(context)

    fun onStart(activity: Activity) {
        channel.onStart2(activity)
    }

    fun onRestart(activity: Activity) {
        channel.onRestart(activity)
    }

    fun onResume(activity: Activity) {
        channel.onResume2(activity)
    }

    fun onPause(activity: Activity) {
        channel.onPause2(activity)
    }

    fun onStop(activity: Activity) {
        channel.onStop2(activity)
    }

    /**
     * Unlike the other lifecycle hooks, this one also shuts down the data SDK after the channel.
     */
    fun onDestroy(activity: Activity) {
        channel.onDestroy2(activity)
        DataSdkManager.getInstance().onDestroy()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    fun onConfigurationChanged(newConfig: Configuration) {
    }

    /**
     * Uses the stored activity rather than one passed in. With none stored, the result is dropped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activity?.let { channel.onActivityResult2(it, requestCode, resultCode, data) }
    }

    fun onNewIntent(intent: Intent) {
        channel.onNewIntent2(intent)
    }

    /**
     * Only permission requests made through PermissionUtil, such as PushHandler's, get their
     * answers here.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: Array<Int>) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * POSTs CommonParamMap's params and the call's own to the fuse server on a background thread,
     * and answers on the main thread with the server's code (-1 when there is no usable answer).
     * A request that gets no usable answer starts the network check.
     */
    private fun post(activity: Activity, path: String, extra: Map<String, Any?>, back: (state: Int, msg: String, data: JSONObject) -> Unit) {
        val url = K3Host.getBaseUrl(activity) + path
        // The call's own params come after CommonParamMap's, so on a shared key the call's value
        // wins. Keys and values are URL-encoded, and null values are sent as empty strings.
        val body = (CommonParamMap.getAll() + extra).entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        K3Logger.d("request $url")
        K3ThreadManager.get().execute {
            // These defaults give state -1 and an empty data object when the connection, the read
            // or the JSON parse throws, so callbacks never get null data.
            var state = -1
            var msg: String
            var data = JSONObject()
            var reachable = false
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // The body is written and its stream closed before the response is read. An HTTP
                // error status makes the inputStream read throw, which lands in the catch.
                connection.outputStream.use { it.write(body.toByteArray()) }
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                // Set only once a JSON answer is parsed. An answer without a code field still
                // gives state -1 but starts no network check.
                reachable = true
                state = answer.optInt("code", -1)
                msg = answer.optString("msg")
                data = answer.optJSONObject("data") ?: data
            } catch (e: Exception) {
                // Concatenating with an empty string turns a null exception message into the text
                // "null" rather than null.
                msg = "" + e.message
            }
            K3Logger.d("response $url $state $msg")
            // Both the network check and the callback run on the main thread, the check first.
            K3MainThreadExecutor.execute {
                if (!reachable) {
                    K3NetworkCheckUtils.networkCheck(activity, url)
                }
                back(state, msg, data)
            }
        }
    }

    companion object {
        /**
         * Built eagerly. With the constructor private, instance() is the only way in, and every
         * caller shares this one object's state.
         */
        private val instance = SdkCore()

        @JvmStatic
        fun instance(): SdkCore = instance
    }
}
