/*
 * Calls the MSA SDK directly with compiled types, and reports the OAID or an error through
 * K3MsaHandler and the callback.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import com.bun.miitmdid.core.InfoCode
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener

/**
 * OAID through the MSA SDK 1.1.0, the version on the class path.
 */
object K3MdidHandler1_1_0
{
    @JvmStatic
    fun init(application: Application, callback: K3MsaInitCallback?)
    {
        // A throw from InitSdk is reported as -1 and returns before the code check, so the
        // callback gets a single error.
        val code = try
        {
            MdidSdkHelper.InitSdk(application, true, IIdentifierListener { supplier ->
                if (supplier != null && supplier.isSupported)
                {
                    K3MsaHandler.setOAID(supplier.oaid)
                    callback?.success(supplier.oaid)
                }
                else
                {
                    callback?.error(-1, "设备不支持OAID")
                }
            })
        }
        catch (e: Throwable)
        {
            callback?.error(-1, e.message)
            return
        }
        // Only codes other than OK and DELAY count as errors; otherwise only the listener reports.
        if (code != InfoCode.INIT_INFO_RESULT_OK && code != InfoCode.INIT_INFO_RESULT_DELAY)
        {
            callback?.error(code, "MSA初始化失败")
        }
    }
}
