/*
 * Initializes the MSA SDK and delivers the OAID to K3MsaHandler and the callback. init passes this
 * version's listener interface name to initByReflection, which K3MdidHandler1_0_25 reuses with
 * another name. Everything, the listener included, is built by reflection, so no MSA types are
 * needed at compile time.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import android.content.Context
import java.lang.reflect.Proxy

/**
 * OAID through the MSA SDK 1.0.13; reached by reflection, since another version may be the one on the class path.
 */
object K3MdidHandler1_0_13
{
    @JvmStatic
    fun init(application: Application, callback: K3MsaInitCallback?)
    {
        initByReflection(application, callback, "com.bun.miitmdid.core.IIdentifierListener")
    }

    /**
     * MdidSdkHelper.InitSdk(context, true, listener) with a listener of the given interface, whose
     * OnSupport(isSupport, IdSupplier) gives the OAID. 0 and 1008614 (the result comes later) are no errors.
     */
    internal fun initByReflection(application: Application, callback: K3MsaInitCallback?, listenerName: String)
    {
        try
        {
            // Throws ClassNotFoundException when this listener isn't on the class path; the catch
            // reports that as error -1.
            val listenerClass = Class.forName(listenerName)
            // A dynamic proxy stands in for the listener, and every call on it arrives here with
            // the method and its arguments.
            val listener = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { proxy, method, args ->
                when (method.name)
                {
                    "OnSupport" ->
                    {
                        val supplier = args?.getOrNull(1)
                        // == true accepts the boxed Boolean and treats null as unsupported.
                        if (args?.getOrNull(0) == true && supplier != null)
                        {
                            // getOAID is looked up on the declared supplier type, not on the
                            // runtime class.
                            val oaid = method.parameterTypes[1].getMethod("getOAID").invoke(supplier) as String?
                            K3MsaHandler.setOAID(oaid)
                            callback?.success(oaid)
                        }
                        else
                        {
                            callback?.error(-1, "设备不支持OAID")
                        }
                        // OnSupport returns void, so the proxy returns null.
                        null
                    }
                    "equals" -> proxy === args?.getOrNull(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> listenerName
                }
            }
            // Boolean::class.javaPrimitiveType matches the primitive boolean parameter, and the
            // result is cast to Int.
            val code = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
                .getMethod("InitSdk", Context::class.java, Boolean::class.javaPrimitiveType, listenerClass)
                .invoke(null, application, true, listener) as Int
            // For 0 or 1008614 nothing is reported here, and the callback hears only from
            // OnSupport.
            if (code != 0 && code != 1008614)
            {
                callback?.error(code, "MSA初始化失败")
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
            callback?.error(-1, e.message)
        }
    }
}
