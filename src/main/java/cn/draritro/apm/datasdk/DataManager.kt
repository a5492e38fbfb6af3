/*
 * Gathers device, package and user details into shared singleton state and turns them into JSON
 * log records. initSdk keeps the context weakly and starts a background thread that fills
 * deviceInfo, reloads the stored oaid and userId, and registers OaidInitCallback only when no oaid
 * was stored. The callback stores the oaid and then unregisters itself. saveUserId writes a
 * changed user id through to storage. buildLogPayload reads all of these fields at call time, so a
 * payload built before the thread finishes carries empty or "null" values.
 */
package cn.draritro.apm.datasdk

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import cn.draritro.apm.datasdk.entity.LogEvent
import cn.draritro.apm.datasdk.entity.PackageInfo
import cn.draritro.apm.datasdk.entity.RoleInfo
import cn.draritro.apm.datasdk.entity.UserInfo
import cn.draritro.component.tools.device.K3DensityUtils
import cn.draritro.component.tools.device.K3DeviceHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3LogIDUtils
import cn.draritro.component.tools.msa.K3MsaHandler
import cn.draritro.component.tools.msa.K3MsaInitCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 1、初始化，获取设备信息
 * 2、获取oaid，异步回调，保存oaid到本地
 * 3、保存用户id到本地
 */
object DataManager {

    /**
     * Set by callers. buildLogPayload reads packageInfo and userInfo when they are present.
     */
    var packageInfo: PackageInfo? = null
    var userInfo: UserInfo? = null
    var roleInfo: RoleInfo? = null
    /**
     * Stays null until initDeviceInfo creates it on the worker thread, so payload fields taken
     * from it are null until then.
     */
    var deviceInfo: CommonParams? = null

    /**
     * Both start empty and are loaded from storage by DeviceInitThread. buildLogPayload uses them
     * as fallbacks.
     */
    var oaid = ""
    var userId = ""

    /**
     * 初始化
     * @param isUserAgree 用户是否已同意，同意后才会采集部分敏感信息：utma、imei、androidId、序列号、imsi、运营商、是否root、网络类型
     */
    fun initSdk(context: Context?, isUserAgree: Boolean) {
        // With a null context nothing is initialised and deviceInfo stays null.
        if (context == null) {
            return
        }
        // The setter wraps the context in a WeakReference, and saveUserId later checks it through
        // the getter.
        this.context = context
        // initSdk returns before the lookups finish. Calling it again starts another thread, but
        // values that are already filled are kept.
        DeviceInitThread(isUserAgree, context).start()
    }

    /**
     * 保存用户id到本地
     */
    fun saveUserId(userInfo: UserInfo?) {
        // Nothing is saved if no context is held yet or the context has been collected.
        if (context == null || userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
            return
        }
        // Storage is written only when the id changes. For example, saving "a" twice writes once.
        if (!TextUtils.equals(userId, userInfo.userId)) {
            userId = userInfo.userId
            K3FileHelper.setStringToSp(context, "kkk_data", "yyyyyy", userId)
        }
    }

    /**
     * 构建日志json
     */
    fun buildLogPayload(logEvent: LogEvent?, content: String?): JSONObject {
        val json = JSONObject()
        try {
            val contentObj = JSONObject()
            // "" + null yields the text "null", so utma is "null" until the thread fills it;
            // channel_id behaves the same.
            contentObj.put("utma", "" + deviceInfo?.getUtma())
            contentObj.put("channel_id", "" + packageInfo?.channelId?.toString())
            contentObj.put("game_id", packageInfo?.gameId)
            contentObj.put("common_version", packageInfo?.fuseVersion)
            contentObj.put("platform_version", packageInfo?.channelVersion)
            // The oaid from deviceInfo is preferred, and the stored oaid field is used when that
            // value is empty or deviceInfo is null.
            if (TextUtils.isEmpty(deviceInfo?.fetchOaid())) {
                contentObj.put("oaid", oaid)
            } else {
                contentObj.put("oaid", deviceInfo?.fetchOaid())
            }
            contentObj.put("content", content ?: "")

            val extendData = JSONObject()
            // The same fallback applies to uid: the userInfo id comes first, then the stored
            // userId.
            if (TextUtils.isEmpty(userInfo?.userId)) {
                extendData.put("uid", userId)
            } else {
                extendData.put("uid", "" + userInfo?.userId)
            }
            extendData.put("version", packageInfo?.fuseVersion)
            extendData.put("game_name", deviceInfo?.getGameName())
            extendData.put("content", contentObj)
            json.put("org", "gnfx")
            json.put("project", "client")
            json.put("code_name", "sdk_android")
            json.put("log_level", "INFO")
            json.put("trace_id", K3LogIDUtils.getSessionID())
            // A null event is logged as INIT. event_name is the lowercased enum name, for example
            // INIT becomes "init".
            if (null == logEvent) {
                json.put("event_id", LogEvent.INIT.eventId)
                json.put("event_name", "" + LogEvent.INIT.name.lowercase())
            } else {
                json.put("event_id", logEvent.eventId)
                json.put("event_name", "" + logEvent.name.lowercase())
            }
            json.put("extend_data", extendData)
            DataLog.log("utma=${deviceInfo?.getUtma()}")
            DataLog.log("trace_id=${K3LogIDUtils.getSessionID()}")
        } catch (e: Exception) {
            DataLog.log("获取日志参数异常：${e.message}")
            e.printStackTrace()
        }
        return json
    }

    /**
     * 获取oaid回调，成功后保存oaid到本地
     */
    class OaidInitCallback(val context: Context) : K3MsaInitCallback {
        override fun success(oaid: String?) {
            // The saved value is read from K3MsaHandler.oaid, not taken from the callback
            // argument.
            DataManager.oaid = K3MsaHandler.oaid
            // This is the key DeviceInitThread reads, so the next start finds the oaid and
            // registers no callback.
            K3FileHelper.setStringToSp(context, "kkk_data", "xxxxxx", DataManager.oaid)
            // 移除回调
            K3MsaHandler.get().removeCallback(this)
        }

        /**
         * After an error nothing is stored, so the next start registers a callback again.
         */
        override fun error(code: Int, errorMsg: String?) {
            K3MsaHandler.get().removeCallback(this)
        }
    }

    private fun initDeviceInfo(context: Context, isUserAgree: Boolean){
        if (deviceInfo == null) {
            deviceInfo = CommonParams()
        }

        DataLog.debug("initDeviceInfo. isUserAgree=${isUserAgree}")

        deviceInfo?.run {
            // Each field is set only while it is empty, or -1 for the Int fields, so values from
            // an earlier call survive.
            if (TextUtils.isEmpty(getDeviceUuid())){ setDeviceUuid(K3DeviceHelper.getUUID(context)) }
            if (TextUtils.isEmpty(getSystemLanguage())){ setSystemLanguage(K3DeviceHelper.language(context)) }
            if (TextUtils.isEmpty(getCountry())){ setCountry(K3DeviceHelper.country(context)) }
            if (getSimulator() == -1){ setSimulator(if (K3DeviceHelper.isEmulator) 1 else 0) }
            if (TextUtils.isEmpty(getGameVersion())){ setGameVersion(K3FileHelper.getGameVersion(context)) }
            if (TextUtils.isEmpty(getGameName())){ setGameName(K3FileHelper.getAppName(context)) }
            if (TextUtils.isEmpty(getCpuModel())){ setCpuModel("" + K3DeviceHelper.cpuAbi()) }
            if (TextUtils.isEmpty(getCpuCore())){ setCpuCore("" + K3DeviceHelper.cpuCount()) }
            if (TextUtils.isEmpty(getCpuRate())){ setCpuRate("" + K3DeviceHelper.cpuFreq()) }
            // A non-Activity context leaves the screen value empty.
            if (context is Activity) {
                // For example, "1080x2400" is stored as "1080*2400".
                if (TextUtils.isEmpty(getScreen())){ setScreen(K3DensityUtils.getResolutionByFullScreen(context).replace('x', '*')) }
            }
            // Without consent these fields stay empty. A later call with consent fills them
            // because only empty fields are set.
            if (isUserAgree){
                if (TextUtils.isEmpty(getUtma())){ setUtma(K3DeviceHelper.getUTMA(context)) }
                if (TextUtils.isEmpty(getImei())){ setImei(K3DeviceHelper.getImei(context)) }
                if (TextUtils.isEmpty(getAndroidId())){ setAndroidId(K3DeviceHelper.getAndroidDeviceId(context)) }
                if (TextUtils.isEmpty(getSerialNumber())){ setSerialNumber(K3DeviceHelper.getSerialNumber()) }
                if (TextUtils.isEmpty(getImsi())){ setImsi(K3DeviceHelper.getImsi(context)) }
                if (TextUtils.isEmpty(getOperators())){ setOperators(K3DeviceHelper.getSimOperator(context)) }
                if (getRoot() == -1){ setRoot(if (K3DeviceHelper.isRooted()) 1 else 0) }
                if (getNetworkType() == -1){ setNetworkType(convertType(K3DeviceHelper.getNet(context))) }
            }
        }
    }

    private class DeviceInitThread(val isUserAgree: Boolean, val context: Context) : Thread() {

        override fun run() {
            initDeviceInfo(context, isUserAgree)
            // These stored values replace whatever oaid and userId currently hold in memory.
            oaid = K3FileHelper.getStringFromSp(context, "kkk_data", "xxxxxx", "") ?: ""
            userId = K3FileHelper.getStringFromSp(context, "kkk_data", "yyyyyy", "") ?: ""

            // The callback is registered only when no oaid has been stored.
            if (TextUtils.isEmpty(oaid)) {
                K3MsaHandler.get().addCallback(OaidInitCallback(context))
            }
        }
    }

    /**
     * The getter returns null before initSdk runs and after the context has been garbage
     * collected.
     */
    private var contextRef: WeakReference<Context?>? = null
    var context: Context?
        get() = if (contextRef == null) null else contextRef!!.get()
        set(context) {
            contextRef = WeakReference(context)
        }

    /**
     * Maps the string code from K3DeviceHelper.getNet to an Int. For example, "1" gives 2, "3"
     * gives 1, and "4" or any unknown code gives 5.
     */
    private fun convertType(type: String): Int {
        return when (type) {
            "1" -> 2
            "2" -> 3
            "3" -> 1
            "4" -> 5
            "5" -> 4
            else -> 5
        }
    }
}
