/*
 * Takes the same reflective path as K3MdidHandler1_0_13, differing only in the listener interface
 * name.
 */
package cn.draritro.component.tools.msa

import android.app.Application

/**
 * OAID through the MSA SDK 1.0.25 (its listener moved to the interfaces package); reached by reflection.
 */
object K3MdidHandler1_0_25
{
    @JvmStatic
    fun init(application: Application, callback: K3MsaInitCallback?)
    {
        K3MdidHandler1_0_13.initByReflection(application, callback, "com.bun.miitmdid.interfaces.IIdentifierListener")
    }
}
