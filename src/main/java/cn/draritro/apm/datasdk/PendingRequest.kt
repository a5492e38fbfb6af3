/*
 * Immutable pair of a target url and the request body bytes.
 */
package cn.draritro.apm.datasdk

class PendingRequest(val url: String, val dataBytes: ByteArray)
