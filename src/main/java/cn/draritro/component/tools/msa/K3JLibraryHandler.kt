/*
 * Calls a static entry point of the MSA library by reflection, so the code compiles without it.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import android.content.Context

/**
 * The MSA SDK 1.0.13 needs JLibrary.InitEntry(context) before its first call; reached by reflection.
 */
object K3JLibraryHandler
{
    @JvmStatic
    fun init(application: Application)
    {
        try
        {
            // The method is static, so invoke gets null as its receiver; a missing class or method
            // is caught and only printed.
            Class.forName("com.bun.miitmdid.core.JLibrary").getMethod("InitEntry", Context::class.java).invoke(null, application)
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }
}
