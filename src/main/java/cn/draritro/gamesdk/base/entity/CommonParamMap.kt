/*
 * Process-wide key-value store of common request parameters. init fills it once from manifest
 * meta-data, device queries and the channel arguments, and callers read or extend it through get,
 * put and getAll. Values put before or after init stay alongside init's own keys, because init
 * overwrites only the keys it sets.
 */
package cn.draritro.gamesdk.base.entity

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import cn.draritro.component.tools.device.K3DensityUtils
import cn.draritro.component.tools.device.K3DeviceHelper
import cn.draritro.component.tools.file.K3FileHelper
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.check.K3NetworkCheckUtils
import cn.draritro.gamesdk.base.Version
import cn.draritro.gamesdk.base.util.MetaDataUtil
import com.unity3d.utils.DataUtils
import java.net.URLEncoder

object CommonParamMap {
    private val params = HashMap<String, Any>()
    private var initialized = false

    /**
     * Missing keys read as an empty string rather than null, so callers can use toString on the
     * result without a check.
     */
    @JvmStatic
    operator fun get(key: String): Any {
        if (params.containsKey(key)) {
            return params[key] ?: ""
        }
        return ""
    }

    /**
     * init does not set pkg_mark, so this reads an empty string until a caller puts it.
     */
    @JvmStatic
    val packageFileMd5: String
        get() = get("pkg_mark").toString()

    @JvmStatic
    fun put(key: String, value: Any) {
        params[key] = value
    }

    @JvmStatic
    fun containsKey(key: String): Boolean {
        return params.containsKey(key)
    }

    /**
     * Returns a copy, so later puts do not change a map already handed out.
     */
    @JvmStatic
    fun getAll(): Map<String, Any> = HashMap(params)

    /**
     * Null or empty input becomes the literal none; anything else is URL-encoded, so a model such
     * as Pixel 7 becomes Pixel+7.
     */
    internal fun encode(source: String?): String {
        return if (TextUtils.isEmpty(source)) {
            "none"
        } else URLEncoder.encode(source, "UTF-8")
    }

    /**
     * Runs once: the flag is set before any work, so a second call, even with another channel,
     * keeps the first values.
     */
    @JvmStatic
    fun init(context: Activity, channel: String, platformVersion: String) {
        if (initialized) {
            return
        }
        initialized = true
        K3Logger.d("start", false)
        // Both ids go through string templates, so a null id is stored as the text null.
        val packageId = "${MetaDataUtil.get3kPackageId(context)}"
        val gameId = "${MetaDataUtil.getGameId(context)}"
        //packageId
        params["package_id"] = packageId
        //gameId
        params["game_id"] = gameId
        val channelId = MetaDataUtil.getPlatformChannelId(
            context
        )
        // 配置了DeployId时使用DeployId作为渠道ID
        if (MetaDataUtil.checkDeployId(context)) {
            params["channel_id"] = "${MetaDataUtil.getDeployId(context)}"
        } else {
            params["channel_id"] = "$channelId"
        }
        // The H5 flag sets two keys: numeric is_h5_sdk and textual sdk_type, which is hybrid or
        // native.
        params["is_h5_sdk"] = if (MetaDataUtil.getH5GameFlag(context)) 1 else 0
        params["sdk_type"] = if (MetaDataUtil.getH5GameFlag(context)) "hybrid" else "native"
        params["is_majia"] = if (MetaDataUtil.getMaJiaFlag(context)) 1 else 0
        params["server_version"] = Version.SERVER_VERSION
        //version
        params["version"] = Version.FUSE_VERSION_NAME
        params["game_version"] = K3FileHelper.getGameVersion(
            context
        )
        params["game_name"] = K3FileHelper.getAppName(context)
        params["operators"] = K3DeviceHelper.getSimOperator(
            context
        )
        params["screen"] = K3DensityUtils.getResolutionByFullScreen(
            context
        )
        // simulator is stored as the text 1 or 0, unlike the numeric flags above.
        if (K3DeviceHelper.isEmulator) {
            params["simulator"] = "1"
        } else {
            params["simulator"] = "0"
        }
        //开启CopyRight标记时，模拟器标记置为0
        if (MetaDataUtil.getCopyRightFlag(context)) {
            params["simulator"] = "0"
        }
        params["location"] = "0,0"
        params["imei"] = K3DeviceHelper.getImei(context)
        params["imsi"] = K3DeviceHelper.getImsi(context)
        params["android_id"] = K3DeviceHelper.getAndroidDeviceId(
            context
        )
        params["utma"] = K3DeviceHelper.getUTMA(context)
        params["tkid"] = K3DeviceHelper.getTKID(context)
        params["device_uuid"] = K3DeviceHelper.getUUID(context)
        params["serial_number"] =
            K3DeviceHelper.getSerialNumber()
        // mac and model pass through encode, so an empty value is sent as none.
        params["mac"] = encode(
            K3DeviceHelper.getMacAddress(context)
        )
        params["net"] =
            K3DeviceHelper.getNet(context)
        //OS
        params["os"] = "1"
        params["os_version"] = K3DeviceHelper.getSystemVersion()
        params["model"] = encode(
            K3DeviceHelper.getModel()
        )
        params["package_name"] =
            context.packageName
        params["mfrs"] = K3DeviceHelper.getManufacturer()
        params["mobile_brand"] = K3DeviceHelper.getDeviceBrand()
        params["ssid"] = K3DeviceHelper.getWifiName(
            context
        )
        params["bssid"] = K3DeviceHelper.getWifiIp(context)
        params["country"] = K3DeviceHelper.country(context)
        params["lang"] = K3DeviceHelper.language(context)
        params["carrier_code"] =
            K3DeviceHelper.getNetworkOperator(context)
        params["phone_name"] = Build.MODEL
        params["pkg_finger"] = K3FileHelper.getSignature(context)

        //channel
        params["platform_version"] = platformVersion
        params["channel"] = channel
        //package MD5 AR
        val packageMd5 =
            DataUtils.encodeByMD5("${packageId}_${gameId}_${channel}_AR")
        params["package_md5"] = packageMd5!!.lowercase()
        K3Logger.e("utma=" + params["utma"])
        K3Logger.d("end", false)
        // Once the map is filled, the net and operator values are copied as text to
        // K3NetworkCheckUtils.
        K3NetworkCheckUtils.netType = "${params["net"]}"
        K3NetworkCheckUtils.operatorType = "${params["operators"]}"
    }

}
