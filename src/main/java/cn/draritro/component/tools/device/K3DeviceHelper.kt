/*
 * Collects device, network, locale and hardware facts for reporting, as static calls on one
 * object. Most string getters run their lookup through read, which turns a null or any thrown
 * exception, such as a missing permission, into "". The numeric and boolean getters and the
 * DeviceIdStore ids don't go through read.
 */
package cn.draritro.component.tools.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import cn.draritro.component.tools.file.K3FileHelper
import java.io.File
import java.util.Locale

/**
 * Device facts. Each getter gives "" where the device doesn't tell (no permission, no service).
 */
@SuppressLint("MissingPermission", "HardwareIds")
@Suppress("DEPRECATION")
object K3DeviceHelper {

    /**
     * A null context gives null, which read then maps to "".
     */
    private fun telephony(context: Context?): TelephonyManager? {
        return context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    }

    private fun wifiInfo(context: Context?) =
        (context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo

    /**
     * Catching Exception covers the SecurityException that permission-guarded telephony and Build
     * getters throw when the app lacks the permission.
     */
    private fun read(block: () -> String?): String {
        return try {
            block() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getSimOperator(context: Context?): String = read { telephony(context)?.simOperatorName }

    @JvmStatic
    val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk")

    @JvmStatic
    fun getImei(context: Context?): String = read { telephony(context)?.imei }

    @JvmStatic
    fun getImsi(context: Context?): String = read { telephony(context)?.subscriberId }

    @JvmStatic
    fun getAndroidDeviceId(context: Context?): String =
        read { Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID) }

    @JvmStatic
    fun getUTMA(context: Context?): String = DeviceIdStore.getUtma(context)

    @JvmStatic
    fun getTKID(context: Context?): String = DeviceIdStore.getTkid(context)

    @JvmStatic
    fun getUUID(context: Context?): String = DeviceIdStore.getUuid(context)

    /**
     * From O on, the serial comes from Build.getSerial(), which needs a permission; without it
     * read yields "".
     */
    @JvmStatic
    fun getSerialNumber(): String = read { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL }

    @JvmStatic
    fun getMacAddress(context: Context?): String = read { wifiInfo(context)?.macAddress }

    /**
     * "3" wifi, "1" 2G, "2" 3G, "5" 4G, "4" any other connection, "0" none.
     */
    @JvmStatic
    fun getNet(context: Context?): String {
        // A failure to reach the service counts as no network.
        val network = try {
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        if (network == null || !network.isConnected) {
            return "0"
        }
        // Wi-Fi is checked by type before the cellular subtype is looked at.
        if (network.type == ConnectivityManager.TYPE_WIFI) {
            return "3"
        }
        // Subtypes not listed, including unknown or newer radio types, fall through to "4".
        return when (network.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "1"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "2"
            TelephonyManager.NETWORK_TYPE_LTE -> "5"
            else -> "4"
        }
    }

    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getWifiName(context: Context?): String = read { wifiInfo(context)?.ssid }

    @JvmStatic
    fun getWifiIp(context: Context?): String = read {
        wifiInfo(context)?.ipAddress?.let { "${it and 0xff}.${it shr 8 and 0xff}.${it shr 16 and 0xff}.${it shr 24 and 0xff}" }
    }

    @JvmStatic
    fun country(context: Context?): String = read { locale(context).country }

    @JvmStatic
    fun language(context: Context?): String = read { locale(context).language }

    private fun locale(context: Context?): Locale {
        // Takes the first configured locale, or the JVM default when the context or its resources
        // are missing.
        return context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
    }

    @JvmStatic
    fun getNetworkOperator(context: Context?): String = read { telephony(context)?.networkOperator }

    @JvmStatic
    fun cpuAbi(): String = read { Build.SUPPORTED_ABIS.firstOrNull() }

    /**
     * Counts the processors available to the VM now, which may be fewer than the cores present.
     */
    @JvmStatic
    fun cpuCount(): Int = Runtime.getRuntime().availableProcessors()

    /**
     * Highest frequency of cpu0 in kHz, "" when the system doesn't show it.
     */
    @JvmStatic
    fun cpuFreq(): String = read { File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").readText().trim() }

    @JvmStatic
    fun isRooted(): Boolean {
        // Only checks whether these four paths exist; no command is run.
        return listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }
    }

    /**
     * The guid the fuse login stored, "0" when there is none.
     */
    @JvmStatic
    fun getGuid(context: Context?): String {
        // Reads key "guid" from the "fuse_guid" preferences file; a null context also ends as "0".
        val guid = K3FileHelper.getStringFromSp(context, "fuse_guid", "guid", "")
        // isEmpty is true for null, so the !! only runs on a non-empty value.
        return if (TextUtils.isEmpty(guid)) "0" else guid!!
    }
}
