/*
 * Detects which MSA OAID SDK is bundled and starts the matching handler, then fans that handler's
 * results out to every registered listener. initApplication only checks for a certificate asset
 * and loads the native library. init registers the caller, asks oaidVersion which SDK classes
 * exist, and passes the shared forwardingCallback to the chosen handler. A lazily created shared
 * instance and companion fields hold the identifiers.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import android.text.TextUtils
import android.util.Log

class K3MsaHandler
{
    // addCallback keeps entries unique, so a listener is notified once per result even if added
    // repeatedly.
    val callbackList = ArrayList<K3MsaInitCallback>()
    // Each dispatch loops over a copy of the list, so a listener can remove itself during a
    // callback without breaking the loop.
    private val forwardingCallback: K3MsaInitCallback = object : K3MsaInitCallback
    {
        override fun success(oaid: String?)
        {
            if (callbackList.size > 0)
            {
                for (callback in ArrayList(callbackList))
                {
                    callback.success(oaid)
                }
            }
        }

        override fun error(code: Int, message: String?)
        {
            if (callbackList.size > 0)
            {
                for (callback in ArrayList(callbackList))
                {
                    callback.error(code, message)
                }
            }
        }
    }

    fun addCallback(callback: K3MsaInitCallback?)
    {
        if (callback == null) return
        if (!callbackList.contains(callback))
        {
            callbackList.add(callback)
        }
    }

    fun removeCallback(callback: K3MsaInitCallback?)
    {
        if (callback == null) return
        if (callbackList.contains(callback))
        {
            callbackList.remove(callback)
        }
    }

    fun clearCallback()
    {
        if (callbackList.size > 0)
        {
            callbackList.clear()
        }
    }

    /**
     * 初始化应用级所需东西
     */
    fun initApplication(application: Application?)
    {
        if (application == null) return
        var ret = false
        try
        {
            // Only the presence of the asset named after the package plus ".cert.pem" matters; the
            // stream is closed unread.
            val inputStream = application.assets.open(application.packageName + ".cert.pem")
            inputStream.close()
            ret = true
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        if (ret)
        {
            try
            {
                // A failed library load raises an Error, not an Exception, which is why this catch
                // targets Error.
                System.loadLibrary("msaoaidsec")
                Log.v("K3Log", "存在MSA证书，加载MSA的libmsaoaidsec.so文件")
            }
            catch (e: Error)
            {
                e.printStackTrace()
                Log.e("K3Log", "加载MSA的libmsaoaidsec.so文件错误，" + e.message)
            }
        }
    }

    /**
     * 初始化
     */
    fun init(application: Application?, callback: K3MsaInitCallback?)
    {
        if (application == null) return
        // The caller is registered before the handler starts, so it is already in the list when
        // forwardingCallback first fires.
        addCallback(callback)
        // 1.0.10 can't be told from 1.0.13 (see oaidVersion), so it takes the 1.0.13 handler.
        when (oaidVersion)
        {
            "1.0.10", "1.0.13" ->
            {
                // Only the 1.0.10/1.0.13 branch runs K3JLibraryHandler.init before its handler.
                K3JLibraryHandler.init(application)
                K3MdidHandler1_0_13.init(application, forwardingCallback)
            }
            "1.0.25" ->
            {
                K3MdidHandler1_0_25.init(application, forwardingCallback)
            }
            "1.1.0" ->
            {
                K3MdidHandler1_1_0.init(application, forwardingCallback)
            }
        }
    }

    /**
     * 获取OAID版本号
     * 1.0.10与1.0.13无法区分，所以有可能会把1.0.10的判断成1.0.13
     */
    val oaidVersion: String
        get()
        {
            // Outcomes: both 1.1.0 classes load gives "1.1.0"; an Exception keeps this default
            // "1.0.13"; an Error switches to "1.0.25".
            var result = "1.0.13"
            try
            {
                if (!isMsaSdkAvailable())
                {
                    // If this class is missing, the ClassNotFoundException lands in the Exception
                    // catch and the result stays "1.0.13".
                    val helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
                    val fields = helperClass.declaredFields
                    var version = "1.0.10"
                    for (field in fields)
                    {
                        // Example: a helper with _OuterIsOk gives "1.0.13", with neither field
                        // gives "1.0.10", and with sdk_date equal to "20200702" returns "1.0.25"
                        // at once, whatever was seen before.
                        if (TextUtils.equals("_OuterIsOk", field.name))
                        {
                            version = "1.0.13"
                        }
                        else if (TextUtils.equals("sdk_date", field.name))
                        {
                            field.isAccessible = true
                            // The value is read from a new helper instance; a non-String or null
                            // value fails the cast and falls back to "1.0.13".
                            val date = field[helperClass.newInstance()] as String
                            if (TextUtils.equals("20200702", date))
                            {
                                return "1.0.25"
                            }
                        }
                    }
                    return version
                }
                else
                {
                    result = "1.1.0"
                }
            }
            catch (error: Error)
            {
                error.printStackTrace()
                Log.e("K3Log", "判断MSA版本错误，默认使用1.0.25，" + error.message)
                result = "1.0.25"
            }
            catch (ex: Exception)
            {
                ex.printStackTrace()
                Log.e("K3Log", "判断MSA版本异常，默认使用1.0.13，" + ex.message)
            }
            return result
        }

    // The 1.1.0 SDK is present when both of its core classes can be loaded
    private fun isMsaSdkAvailable(): Boolean
    {
        var ready = false
        try
        {
            Class.forName("com.bun.miitmdid.core.CertChecker")
            Class.forName("com.bun.miitmdid.core.InfoCode")
            ready = true
        }
        catch (e: Error)
        {
            e.printStackTrace()
        }
        catch (e: ClassNotFoundException)
        {
        }
        return ready
    }

    companion object
    {
        // These companion fields are shared by all callers; setOAID skips null, so a null keeps
        // the previous oaid.
        @JvmStatic
        var vaid: String = ""
        @JvmStatic
        var oaid: String = ""
        @JvmStatic
        var aaid: String = ""
        @JvmStatic
        fun setOAID(oaid: String?)
        {
            if (oaid == null) return
            Companion.oaid = oaid
        }

        @JvmStatic
        fun get(): K3MsaHandler
        {
            // The instance is created on the first call and returned unchanged afterwards.
            if (instance == null)
            {
                instance = K3MsaHandler()
            }
            return instance!!
        }

        private var instance: K3MsaHandler? = null
    }
}
