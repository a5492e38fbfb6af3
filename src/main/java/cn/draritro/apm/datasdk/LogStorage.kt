/*
 * Buffered line store implemented by ProtocolNativeImpl: write buffers, flush persists, and
 * getPacketPath and deletePacket act on the oldest packet.
 */
package cn.draritro.apm.datasdk

interface LogStorage {
    fun setDebug(debug: Boolean)
    fun setPacketDir(dir: String?, maxBytes: Int)
    fun setMaxFileCount(count: Int)
    fun write(line: String)
    fun flush()
    fun getLogSize(): Long
    fun getPacketPath(): String?
    fun deletePacket()
}
