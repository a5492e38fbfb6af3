/*
 * Builds data-center event reports, encrypts them and sends them through DataSdkManager, holding
 * them back until a server-side switch says whether reporting is on. reportEvent collects event,
 * user, role, device and system fields through buildReportParams, wraps them in a rows/data
 * envelope, compresses and encrypts that with K3EncryptionHelper, then passes the URL and bytes to
 * enqueueOrSend. fetchReportConfig asks the server for the switch, the heartbeat gap and token
 * data. Its callback sets reportSwitch and then calls enqueueOrSend(null, null) to send or drop
 * whatever was queued in the meantime. Events reported before that response are only buffered,
 * since reportSwitch starts at -1.
 */
package cn.draritro.apm.datasdk

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import cn.draritro.apm.datasdk.datacenter.DataCenterEventKey
import cn.draritro.apm.datasdk.entity.PackageInfo
import cn.draritro.component.tools.encryption.K3EncryptionHelper
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so the switch, heartbeat timing and queue below exist once per process and are
 * shared by every caller.
 */
object DataCenterReporter {

    private var reportSwitch = -1 //0=关闭 1=开启 -1=没有收到服务器数据
    var keepAliveGap = 300 //5分钟，服务器返回配置覆盖。单位秒
    /**
     * Holds System.currentTimeMillis() milliseconds. The value 0 means no heartbeat has been sent
     * yet, and reportEvent then uses keepAliveGap as the first alive_time.
     */
    private var lastKeepAliveTime = 0L //最后一次心跳上报的时间
    /**
     * Created lazily on the first event while reportSwitch is -1, and set back to null once the
     * switch is 0 or on, so null means nothing is waiting.
     */
    private var pendingRequests: MutableList<PendingRequest?>? = null

    /**
     * Fifteen minutes expressed in seconds (15 * 60 = 900), the same unit as keepAliveGap.
     */
    val maxKeepAliveGap = 15 * 60


    @Synchronized
    private fun enqueueOrSend(url: String?, encryptedZipAesData: ByteArray?){
        when(reportSwitch) {
            -1-> {
                // While the switch is unknown, a request with no URL or no data has nothing worth
                // keeping, so it is not queued.
                if (TextUtils.isEmpty(url) || encryptedZipAesData == null) {
                    return
                }
                if (pendingRequests == null) {
                    pendingRequests = CopyOnWriteArrayList()
                }
                // The add happens only while the list holds 50 or fewer entries, so the list can
                // reach 51 entries. After that, further requests are dropped without any log.
                pendingRequests?.takeIf { it.size <= 50  }?.add(PendingRequest(url!!,encryptedZipAesData))
            }
            // Reporting is off, so queued requests are discarded and the request passed in is
            // ignored.
            0-> {
                pendingRequests?.let {
                    if (!it.isEmpty()) {
                        it.clear()
                    }
                    pendingRequests = null
                }
            }
            else-> {
                // Any value other than -1 and 0 counts as on. Queued requests are handed to send
                // in the order they were queued, before the current request.
                pendingRequests?.let {
                    if (!it.isEmpty()) {
                        for (request in it) {
                            val model = RealTimeSendModel()
                            model.url = request?.url
                            model.dataBytes = request?.dataBytes
                            DataSdkManager.getInstance().send(model)
                        }
                        it.clear()
                    }
                    pendingRequests = null
                }
                // The flush call from fetchReportConfig passes null for both arguments, so only
                // the queue is sent.
                if (!url.isNullOrEmpty() && encryptedZipAesData != null) {
                    val model = RealTimeSendModel()
                    model.url = url
                    model.dataBytes = encryptedZipAesData
                    DataSdkManager.getInstance().send(model)
                }
            }
        }

    }

    /**
     * Returns one flat JSON row for an event. When the user, role or device info object is
     * missing, placeholder values ("0", "" or 0) are written so those keys still appear.
     */
    fun buildReportParams(
        pn: String,
        optType: String,
        privacyVersion: String?,
        aliveTime: String
    ): JSONObject? {
        // Assigned only by the last put, which returns the same object. Any exception thrown
        // before that leaves the result null.
        var result: JSONObject? = null
        try {
            val json = JSONObject()
            json.put("pn", pn) // 事件名
            json.put("opt_type", optType) //操作类型
            json.put("user_privacy_version", privacyVersion ?: "") //隐私协议账号登录游戏用户同意的版本号
            // These reads run before the deviceInfo null check below. Android's JSONObject.put
            // removes the key when the value is null, so oaid and utma are left out when the value
            // is missing.
            json.put("oaid", DataManager.deviceInfo?.fetchOaid()) //设备信息 oaid
            json.put("utma", DataManager.deviceInfo?.getUtma()) //设备信息 utma
            json.put("game_id", DataManager.packageInfo?.gameId)
            json.put("channel", DataManager.packageInfo?.channelName)
            json.put("platform_version", DataManager.packageInfo?.channelVersion)
            json.put("version", DataManager.packageInfo?.fuseVersion)
            json.put("package_id", DataManager.packageInfo?.packageId)
            json.put("from_id", DataManager.packageInfo?.channelId)
                //登录的用户信息
            if (DataManager.userInfo != null) {
                json.put("user_id", DataManager.userInfo?.userId)
                json.put("guid", DataManager.userInfo?.guid)
                json.put("reg_type", DataManager.userInfo?.reg_type)
            } else {
                json.put("user_id", "0")
                json.put("guid", "0")
                json.put("reg_type", 0)
            }

            //玩家角色信息
            if (DataManager.roleInfo != null) {
                json.put("server_id", DataManager.roleInfo?.serverId)
                json.put("server_name", DataManager.roleInfo?.serverName)
                json.put("role_id", DataManager.roleInfo?.roleId)
                json.put("role_name", DataManager.roleInfo?.roleName)
                json.put("role_level", DataManager.roleInfo?.roleLevel)
                json.put("vip_level", DataManager.roleInfo?.vipLevel)
                json.put("balance", DataManager.roleInfo?.balance)
            } else {
                json.put("server_id", "")
                json.put("server_name", "")
                json.put("role_id", "0")
                json.put("role_name", "")
                json.put("role_level", "0")
                json.put("vip_level", "0")
                json.put("balance", "")
            }

            //设备信息
            if (DataManager.deviceInfo != null) {
                json.put("device_uuid", DataManager.deviceInfo?.getDeviceUuid())
                json.put("operators", DataManager.deviceInfo?.getOperators())
                json.put("imei", DataManager.deviceInfo?.getImei())
                json.put("screen", DataManager.deviceInfo?.getScreen())
                json.put("system_language", DataManager.deviceInfo?.getSystemLanguage())
                json.put("root", DataManager.deviceInfo?.getRoot())
                json.put("simulator", DataManager.deviceInfo?.getSimulator())
                json.put("net", DataManager.deviceInfo?.getNetworkType())
                json.put("country", DataManager.deviceInfo?.getCountry())
                json.put("game_version", DataManager.deviceInfo?.getGameVersion())
                json.put("cpu_model", DataManager.deviceInfo?.getCpuModel())
                json.put("cpu_core", DataManager.deviceInfo?.getCpuCore())
                json.put("cpu_rate", DataManager.deviceInfo?.getCpuRate())
                json.put("ram", DataManager.deviceInfo?.getRam())
                json.put("android_id", DataManager.deviceInfo?.getAndroidId())
                json.put("serial_number", DataManager.deviceInfo?.getSerialNumber())
                json.put("imsi", DataManager.deviceInfo?.getImsi())
            } else {
                json.put("device_uuid", "")
                json.put("operators", "")
                json.put("imei", "")
                json.put("screen", "")
                json.put("system_language", "")
                json.put("root", 0)
                json.put("simulator", 0)
                json.put("net", 0)
                json.put("country", "")
                json.put("game_version", "")
                json.put("cpu_model", "")
                json.put("cpu_core", "")
                json.put("cpu_rate", "")
                json.put("ram", "")
                json.put("android_id", "")
                json.put("serial_number", "")
                json.put("imsi", "")
            }
            //系统信息
            json.put("kdid", "")
            // Gives seconds since the epoch as a string; for example, 5250 ms becomes "5".
            json.put("addtime", "" + (System.currentTimeMillis() / 1000)) //上报时间
            json.put("os", "1") //客户端系统编号(1=android)
            json.put("os_version", Build.VERSION.RELEASE) //系统版本
            json.put("isroot", "0") //是否 root(1=root,0=no)
            json.put("server_version", "1.0")//服务端版本号
            json.put("is_jsdk", "0")//是否数据中心 sdk 上报(1=是,0=否)
            json.put("cookie_uuid", "")
            json.put("button_id", "")
            json.put("button_ext", "")
            json.put("background", "0")
            json.put("alive_time", aliveTime) //单次活跃计费媒体心跳上报间隔时间
            json.put("datasdk_ver", DataSdkManager.VERSION)
            json.put("idfa", "")
            json.put("device", "")
            json.put("system", 2)
            json.put("system_version", Build.VERSION.RELEASE)
            json.put("model", Build.MODEL)
            json.put("prison_break", 0)
            json.put("mac", "")
            json.put("operator", "")
            json.put("location", "")
            // Style 0 is TimeZone.SHORT, so this is the short daylight-time name in the default
            // locale, taken whether or not daylight time is in effect now.
            json.put("timezone",  TimeZone.getDefault().getDisplayName(true, 0))
            json.put("mfrs", Build.BRAND)
            result = json.put("extra", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Builds, encrypts and then queues or sends one event. With the switch at 0 it returns before
     * doing any work; at -1 it still builds and encrypts, so the bytes can wait in the queue.
     */
    fun reportEvent(eventKey: DataCenterEventKey, optType: Int, privacyVersion: String?) {
        if (0 == reportSwitch) {
            DataLog.logInfo("关闭数据中心事件上报，不处理" + eventKey.toString() + "事件")
            return
        }
        // The event name is the enum name lowercased in the root locale, whatever the device's
        // language, and the heartbeat comparison below lowercases the same way.
        val pn = "$eventKey".lowercase(Locale.ROOT) //数据中心4.0 事件名
        // An optType of -1 means there is no operation type and gives an empty opt_type; for
        // example, 3 becomes "3".
        val type = if (optType != -1) "$optType" else "" //操作类型
        var jsonString: String? = null
        try {
            var aliveTime = ""
            if (pn == DataCenterEventKey.SDK_KEEPALIVE.toString()
                    .lowercase(Locale.ROOT)
            ) { //处理心跳包逻辑
                if (0L == lastKeepAliveTime) {
                    aliveTime = "$keepAliveGap" //第一次心跳使用配置的心跳间隔
                } else {
                    // Example: with keepAliveGap at 300 and no earlier heartbeat, alive_time is
                    // "300". A heartbeat 45600 ms after the last one gives 45 through integer
                    // division. One sent 800 ms later gives 0 and is dropped.
                    val gap = (System.currentTimeMillis() - lastKeepAliveTime) / 1000
                    if (gap < 1) { //心跳间隔不足1秒，直接舍弃
                        DataLog.logError("过滤心跳请求")
                        return
                    }
                    aliveTime = "" + gap
                }
                // Recorded only after the gap check passes, so a dropped heartbeat does not
                // restart the interval. It is also recorded before encryption, so a later
                // encryption failure still counts as a heartbeat.
                lastKeepAliveTime = System.currentTimeMillis()
            }
            val json = buildReportParams(pn, type, privacyVersion, aliveTime)
            DataLog.logInfo("打点请求参数：$json")
            val array = JSONArray()
            array.put(json)
            val built = JSONObject()
            // Holds the row count as a string, which is "1" here because each call reports a
            // single row.
            built.put("rows", "" + array.length())
            built.put("data", array)
            // If a JSONException is caught above, jsonString stays null.
            jsonString = built.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The result is read as a two-element array: index 0 is the key string sent as encmask,
        // and index 1 is the compressed, encrypted payload bytes.
        val encryptedResult = K3EncryptionHelper.dataSdkEncryptZip(jsonString, "MIGfMA0GCSmGMDp1WYITMFJDZ9IFSIHPbZJGpKSTOFJNKllIAT6zm/nE9i+E3QANm7ExLBOAJNQbatfZ19HDth4pZfCNGMbC5G5k9rUI28yxJ5dn8hdhqe8e8qfhiKTBT5WGu58+Uf1a09/UITJWA9u9Q1isIBe9ORSdfPLZE5vwICjYoCIQt3J4Ug1qsKig9dbXsaPk0x7I1b/fRaHKACEB") // 字符串编码 + 压缩 + 加密
        if (encryptedResult == null) { //加密出错
            DataLog.logInfo("数据中心上报事件的参数加密失败")
            return
        }
        val encryptKey = encryptedResult[0] as String
        val encryptedZipAesData = encryptedResult[1] as ByteArray
        val url = StringBuilder("https://datacenter.example/a.gif")
        // The base string contains no '?', so mpn opens the query with '?' and every later
        // parameter uses '&'.
        if (url.indexOf("?") != -1) {
            url.append("&mpn=").append(URLEncoder.encode(pn))
        } else {
            url.append("?mpn=").append(URLEncoder.encode(pn))
        }
        url.append("&ver=").append("1")
            .append("&enc=").append("r")
            .append("&encmask=").append(URLEncoder.encode(encryptKey))
            .append("&cmpr=").append("gzip")
            .append("&packageid=").append(DataManager.packageInfo?.packageId ?: "")
            .append("&os=").append("1")

        enqueueOrSend(url.toString(), encryptedZipAesData)

    }

    @JvmStatic
    fun fetchReportConfig(packageInfo: PackageInfo?, fetchListener: UploadCallback?) {
        if (packageInfo == null) {
            return
        }
        // The values are concatenated without URL encoding, so a null gameId, channelName or
        // packageId appears as the text null.
        val url = "https://datacenter.example/ops.gif" +
                "?bus=0" +
                "&sys=android" +
                "&gameid=" + packageInfo.gameId +
                "&dsver=" + DataSdkManager.VERSION +
                "&channelid=" + packageInfo.channelName +
                "&packageid=" + packageInfo.packageId +
                "&os=" + 1

        DataLog.logInfo("请求数据中心上报开关：$url")
        val model = RealTimeSendModel()
        model.url = url
        model.response = object :IResponse {
            override fun onCompleted(code: Int, msg: String?) {
                DataLog.logInfo("数据中心上报开关返回：code=$code msg=$msg")
                try {
                    // Only code 200 can set reportSwitch. Any other code leaves it unchanged and
                    // reports failure to fetchListener.
                    when(code) {
                        200->{
                            // The body is Base64 text of UTF-8 JSON. A decode or parse error here
                            // falls to the outer catch, which reports failure and leaves
                            // reportSwitch unchanged.
                            val buff = Base64.decode(msg, Base64.DEFAULT)
                            val decodeMsg = String(buff, Charsets.UTF_8)
                            DataLog.logInfo("数据中心上报开关返回：decodeMsg=$decodeMsg")
                            val jsonObject = JSONObject(decodeMsg)
                            if (jsonObject.has("options")) {
                                val options = jsonObject.getJSONObject("options")
                                //是否关闭上报
                                reportSwitch = if (options.has("enable.report").not() || options.getBoolean("enable.report")) 1 else 0
                                //心跳信息
                                if (options.has("keepalive.gap")) {
                                    // Given in seconds, the same unit as the 300 default, and used
                                    // as the first heartbeat's alive_time.
                                    keepAliveGap = options.getInt("keepalive.gap")
                                }

                                // In every branch of the token handling, fetchListener is called
                                // once. The inner catch stops a token failure from skipping the
                                // enqueueOrSend call below.
                                if (options.has("AesKey") && options.has("STSToken")) {
                                    try {
                                        val encryptAESKey = options.optString("AesKey")
                                        val encryptSTSToken = options.optString("STSToken")
                                        var decryptAESKey = encryptAESKey
                                        var decryptSTSToken = encryptSTSToken
                                        // If URL decoding throws, the raw strings are used as they
                                        // are. Note that URLDecoder also turns '+' into a space.
                                        try {
                                            decryptAESKey =
                                                URLDecoder.decode(encryptAESKey, "UTF-8")
                                            decryptSTSToken =
                                                URLDecoder.decode(encryptSTSToken, "UTF-8")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // The output of decryptByPublicKey2 is passed as the key
                                        // for decryptForNetwork. If either call throws, control
                                        // goes to the catch below.
                                        val aesKey = K3EncryptionHelper.decryptByPublicKey2(decryptAESKey, "MIGfMA0GCSmGMDp1WYITMFJDZ9IFSIHPbZJGpKSTOFJNKllIAT6zm/nE9i+E3QANm7ExLBOAJNQbatfZ19HDth4pZfCNGMbC5G5k9rUI28yxJ5dn8hdhqe8e8qfhiKTBT5WGu58+Uf1a09/UITJWA9u9Q1isIBe9ORSdfPLZE5vwICjYoCIQt3J4Ug1qsKig9dbXsaPk0x7I1b/fRaHKACEB")
                                        val tokenInfoJson = K3EncryptionHelper.decryptForNetwork(decryptSTSToken, aesKey, null)
                                        val tokenInfo = JSONObject(tokenInfoJson)
                                        val endpoint = tokenInfo.optString("Endpoint")
                                        val project = tokenInfo.optString("Project")
                                        val logstore = tokenInfo.optString("Logstore")
                                        val accessKeyId = tokenInfo.optString("AccessKeyId")
                                        val accessKeySecret =
                                            tokenInfo.optString("AccessKeySecret")
                                        val securityToken = tokenInfo.optString("SecurityToken")
                                        // optString returns an empty string for a missing key, so
                                        // a missing field fails this check the same way an empty
                                        // one does.
                                        if (TextUtils.isEmpty(endpoint)
                                            || TextUtils.isEmpty(project)
                                            || TextUtils.isEmpty(logstore)
                                            || TextUtils.isEmpty(accessKeyId)
                                            || TextUtils.isEmpty(accessKeySecret)
                                        ) { //SecurityToken可能为空，不做非空校验
                                            DataLog.logError("令牌参数存在空值")
                                            fetchListener?.onConfigResult(false, null)
                                        } else {
                                            val securityConfig = SecurityConfig().apply {
                                                this.endpoint = endpoint
                                                this.project = project
                                                this.logstore = logstore
                                                this.accessKeyId = accessKeyId
                                                this.accessKeySecret = accessKeySecret
                                                this.securityToken = securityToken
                                            }
                                            fetchListener?.onConfigResult(true, securityConfig)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        DataLog.logError("令牌数据处理异常")
                                        fetchListener?.onConfigResult(false, null)
                                    }
                                } else {
                                    DataLog.logError("没有令牌数据")
                                    fetchListener?.onConfigResult(false, null)
                                }

                                // At this point reportSwitch is 0 or 1, never -1, so this call
                                // always leaves pendingRequests null.
                                enqueueOrSend(null, null) //开关已更新，发送或清空缓存的请求
                            } else {
                                // Without options, reportSwitch stays -1 and queued requests keep
                                // waiting. The return only exits onCompleted.
                                DataLog.logError("没有开关及令牌数据")
                                fetchListener?.onConfigResult(false, null)
                                return
                            }
                        }
                        else -> fetchListener?.onConfigResult(false, null)
                    }
                }catch (ex:Exception) {
                    DataLog.logError("数据中心上报开关返回结果解析异常，" + ex.message)
                    ex.printStackTrace()
                    fetchListener?.onConfigResult(false,null)
                }
            }
        }
        // This goes through the same DataSdkManager send as events but is never queued, so the
        // config request goes out whatever reportSwitch is.
        DataSdkManager.getInstance().send(model)
    }

}
