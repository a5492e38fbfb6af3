/*
 * Keeps device identifiers persistent by storing each one encrypted in two places, an app cache
 * file and a file under external storage, and reconciling the two on every read. loadValue reads
 * both copies. When both are empty it calls the generator. When only one is present it copies that
 * value to the other place. When both are present the app copy wins. The public methods are
 * synchronized on the object, so generating a value and the writes it triggers happen for one
 * caller at a time. getUtma also keeps its result in memory after the first non-empty load.
 */
package cn.draritro.component.tools.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import cn.draritro.component.tools.category.appendLength
import cn.draritro.component.tools.category.getRandomString
import cn.draritro.component.tools.encryption.CacheCipher
import cn.draritro.component.tools.file.K3FileUtils
import cn.draritro.component.tools.file.K3SDCardUtils
import cn.draritro.component.tools.log.K3Logger
import com.unity3d.utils.DataUtils
import java.io.File
import java.util.Locale

/**
 * 读取设备唯一标识(UUID UTMA)的保存 本地: /data/data/packname/files/ sd卡:
 */
object DeviceIdStore {
    /**
     * An empty result is not kept, so the next getUtma call reads the files again.
     */
    private var cachedUtma: String? = null

    /**
     * 获取tkid
     *
     * @param context
     * @return
     */
    @JvmStatic
    @Synchronized
    fun getTkid(context: Context?): String {
        // The TKID has no generator, so when neither copy exists the result is an empty string and
        // nothing is written.
        return loadValue(context, "TKID_C.DAT") {
            ""
        }
    }

    @JvmStatic
    @Synchronized
    fun setTkid(context: Context?, tkid: String?) {
        // Passing true keeps any existing external-storage copy, while the app cache is
        // overwritten with any non-empty value.
        saveValue(context, "TKID_C.DAT", tkid, true)
    }

    /**
     * 获取UJS格式的UUID，区分于GUID格式的0000-0000-0000-0000
     *
     * @param context
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    @Synchronized
    fun getUuid(context: Context?): String {
        // The generator runs only when both copies are empty.
        return loadValue(context, "UUID_C.DAT") {
            val buf = StringBuilder()
            val now = (System.currentTimeMillis() / 1000).toString()
            val dateStr = now.appendLength(10) // 10位
            var tempStr = String.getRandomString(18).lowercase(Locale.ROOT) //18位
            buf.append("uar_").append(dateStr).append(tempStr)
            val uuid = buf.toString()
            // Written to both places, overwriting any external copy, so later calls load this
            // value instead of generating a new one.
            saveValue(context, "UUID_C.DAT", uuid, false)
            uuid
        }
    }

    @SuppressLint("DefaultLocale")
    @JvmStatic
    @Synchronized
    fun getUtma(appContext: Context?): String {
        // An empty cache, whether never loaded or loaded as empty, leads to another file read.
        if (TextUtils.isEmpty(cachedUtma)) {
            cachedUtma = loadValue(appContext, "UTMA_C.DAT") {
                val guid = K3DeviceHelper.getGuid(appContext)
                val temp: String
                // The literal string "0" is treated as having no GUID.
                if (guid == "0") { // 无guid时随机生成
                    val buf = StringBuilder()
                    // When the date part is 10 characters, this ID comes to 3+10+19 = 32
                    // characters, the same length as the UUID's 4+10+18.
                    val dateStr = (System.currentTimeMillis() / 1000).toString().appendLength(10) // 10 位
                    val tempStr = String.getRandomString(19).lowercase(Locale.ROOT) //19位
                    buf.append("ar_").append(dateStr).append(tempStr)
                    temp = buf.toString()
                } else { // model+macaddress+guid
                    // Derived from the model, the MAC address and the GUID rather than from random
                    // data, so the same inputs give the same value.
                    temp = DataUtils.encodeByMD5(K3DeviceHelper.getModel() + K3DeviceHelper.getMacAddress(appContext) + guid)
                }
                // Only a non-empty value is saved. Otherwise the result is an empty string and
                // nothing is stored.
                if (!TextUtils.isEmpty(temp)) {
                    saveValue(appContext, "UTMA_C.DAT", temp, false)
                    return@loadValue temp
                }
                ""
            }
        }
        return cachedUtma ?: ""
    }

    /**
     * A null context or an empty name returns an empty string without touching any files.
     */
    private fun loadValue(context: Context?, cacheName: String?, generator: () -> String): String {
        if (context == null || TextUtils.isEmpty(cacheName)) {
            return ""
        }
        K3Logger.d("get $cacheName", false)
        var temp: String? = readFromAppCache(context, cacheName)
        val tempInSdcard = readFromSdCard(context, cacheName)
        val cacheNotNull = !TextUtils.isEmpty(temp)
        val sdcardNotNull = !TextUtils.isEmpty(tempInSdcard)
        if (!cacheNotNull && !sdcardNotNull) { // 都拿不到值
            K3Logger.d("Cache & SDCard = null", false)
            // loadValue does not store the generator's result itself, so each generator has to
            // save its own value.
            temp = generator()
        } else if (cacheNotNull && sdcardNotNull) { // 从缓存取
            // When both copies exist and differ, the app copy is returned and neither file is
            // rewritten.
            K3Logger.d("Cache & SDCard not null, get tkidCache", false)
            K3Logger.d("Cache = $temp\tSDCard =$tempInSdcard", false)
        } else if (!cacheNotNull) { // 从sd读取
            K3Logger.d("Cache is null, SDCard not null", false)
            temp = tempInSdcard
            // Restores the missing app copy from the external one.
            saveToAppCache(context, cacheName, temp)
        } else { // sd为null，缓存不为null
            K3Logger.d("Cache not null, SDCard is null", false)
            // Restores the external copy. This is skipped without write permission, so the same
            // attempt is made on every load.
            saveToSdCard(context, cacheName, temp)
        }
        K3Logger.d("$cacheName = $temp", false)
        return temp ?: ""
    }

    private fun saveValue(context: Context?, cacheName: String?, value: String?, writeSdCache: Boolean) {
        // Empty values are dropped, so this method never replaces a stored identifier with an
        // empty one.
        if (context == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(cacheName)) {
            return
        }
        try {
            saveToAppCache(context, cacheName, value)
            // In this mode the external copy is filled only when it is empty.
            if (writeSdCache) { // 仅在sd卡为空时写入，不覆盖
                if (TextUtils.isEmpty(readFromSdCard(context, cacheName))) {
                    saveToSdCard(context, cacheName, value)
                }
            } else { // 直接写
                saveToSdCard(context, cacheName, value)
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so a failed external write leaves the app cache
            // already updated.
            e.printStackTrace()
        }
    }

    private fun saveToAppCache(context: Context?, cacheName: String?, value: String?) {
        if (context == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(cacheName)) {
            return
        }
        // Every read and write here uses the same key string, so the values stay readable across
        // both places.
        K3FileUtils.writeAppCache(context, cacheName, CacheCipher.encrypt(value, "CACHE_CIPHER_KEY"))
    }

    private fun saveToSdCard(context: Context?, cacheName: String?, value: String?) {
        if (context == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(cacheName)) {
            return
        }
        if (!K3FileUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            K3Logger.d("write $cacheName failed, no write sd card permission ", false)
            return
        }
        // Reads and writes build the same path: the external storage root, Android/data, a fixed
        // folder, then the cache name.
        val writePath = Environment.getExternalStorageDirectory()
            .toString() + "/Android/data/" + "sampleco" + "/" + cacheName
        val encodeStr = CacheCipher.encrypt(value, "CACHE_CIPHER_KEY")
        K3FileUtils.writeFile(encodeStr, writePath)
    }

    private fun readFromAppCache(context: Context?, cacheName: String?): String? {
        if (context == null || TextUtils.isEmpty(cacheName)) {
            return null
        }
        val encryptCache = K3FileUtils.readAppCache(context, cacheName)
        return CacheCipher.decrypt(encryptCache, "CACHE_CIPHER_KEY")
    }

    private fun readFromSdCard(context: Context?, cacheName: String?): String? {
        // An unmounted card, missing permission or missing file all read as absent, which
        // loadValue treats as an empty copy.
        if (!K3SDCardUtils.isMounted) {
            return null
        }
        if (context == null || TextUtils.isEmpty(cacheName)) {
            return null
        }
        if (!K3FileUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            K3Logger.d("read $cacheName failed, no read sd card permission ", false)
            return null
        }
        val readPath = Environment.getExternalStorageDirectory()
            .toString() + "/Android/data/" + "sampleco" + "/" + cacheName
        val file = File(readPath)
        if (!file.exists()) {
            return null
        }
        val encryptCache = K3FileUtils.readFile(readPath)
        return CacheCipher.decrypt(encryptCache, "CACHE_CIPHER_KEY")
    }

    /**
     * 向SD卡私有目录写入GUID文件
     */
    @JvmStatic
    @Synchronized
    fun writeGuidFile(context: Context?, guid: String?) {
        // Unlike the other values here, the GUID is passed to writeFile as is, without
        // CacheCipher.
        if (context == null || TextUtils.isEmpty(guid)) {
            return
        }
        if (!K3FileUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return
        }

        // 向SDCARD内写入GUID文件
        val guidFilePath = K3SDCardUtils.getPrivatePath(context, "fuse_infos").toString() + "GUID_C.DAT"
        // The file name is appended with no separator added here, so the path from getPrivatePath
        // decides where the file lands.
        K3FileUtils.writeFile(guid, guidFilePath, false, null)
    }

}
