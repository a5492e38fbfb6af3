/*
 * Receives an init outcome: an oaid on success, else a code and message.
 */
package cn.draritro.component.tools.msa

interface K3MsaInitCallback
{
    fun success(oaid: String?)

    fun error(code: Int, msg: String?)
}
