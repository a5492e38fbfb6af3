/*
 * Receives a network check's outcome as a single success flag.
 */
package cn.draritro.component.tools.network.check

interface K3NetworkCheckCallback {
    fun onFinish(success: Boolean)
}
