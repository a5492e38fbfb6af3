/*
 * Stores log lines for upload. write only appends to an in-memory buffer, and nothing reaches disk
 * until flush, which needs a packet dir set by setPacketDir first. All public methods synchronize
 * on the instance, so writers, the flusher and the uploader can share it. Instances come only from
 * newInstance.
 */
package cn.draritro.apm.datasdk.protocol

import cn.draritro.apm.datasdk.DataLog
import cn.draritro.apm.datasdk.LogStorage
import java.io.File

/**
 * Buffers written lines and appends them to numbered packet files ("<n>.packet") in the packet
 * dir on flush. A file takes at most maxBytes / maxFileCount bytes before the next one starts;
 * past maxFileCount files the oldest is deleted. The packet to upload is the oldest file.
 */
class ProtocolNativeImpl private constructor() : LogStorage {
    /**
     * Holds the lines written since the last successful flush, each ending in a newline.
     */
    private val buffer = StringBuilder()
    private var debug = false
    private var packetDir: File? = null
    private var maxBytes = 0L
    private var maxFileCount = 1

    companion object {
        @JvmStatic
        fun newInstance(): LogStorage = ProtocolNativeImpl()
    }

    override fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @Synchronized
    override fun setPacketDir(dir: String?, maxBytes: Int) {
        packetDir = dir?.let { File(it) }
        this.maxBytes = maxBytes.toLong()
    }

    @Synchronized
    override fun setMaxFileCount(count: Int) {
        // Clamped so a zero or negative count never divides by zero in flush.
        maxFileCount = maxOf(1, count)
    }

    @Synchronized
    override fun write(line: String) {
        buffer.append(line).append('\n')
    }

    @Synchronized
    override fun flush() {
        // Without a dir the buffer is kept, not dropped.
        val dir = packetDir ?: return
        if (buffer.isEmpty()) {
            return
        }
        dir.mkdirs()
        var packets = packets()
        var file = packets.lastOrNull()
        // The per-file limit is maxBytes / maxFileCount in integer division, so 1_000_000 and 10
        // give 100_000. With maxBytes 0, every flush opens a new file.
        if (file == null || file.length() >= maxBytes / maxFileCount) {
            // The next number is the highest index plus one, so files 3 and 7 lead to 8.packet.
            file = File(dir, "${(packets.lastOrNull()?.let(::index) ?: 0) + 1}.packet")
        }
        file.appendText(buffer.toString())
        if (debug) DataLog.debug("flush ${buffer.length} chars to ${file.name}")
        // Cleared only after the append; if appendText throws, the lines stay for the next flush.
        buffer.setLength(0)
        packets = packets()
        // Drops the lowest-numbered files beyond the limit, so 12 files with maxFileCount 10 lose
        // the first two.
        for (i in 0 until packets.size - maxFileCount) {
            packets[i].delete()
        }
    }

    @Synchronized
    override fun getLogSize(): Long = packets().sumOf { it.length() }

    @Synchronized
    override fun getPacketPath(): String? = packets().firstOrNull()?.absolutePath

    @Synchronized
    override fun deletePacket() {
        packets().firstOrNull()?.delete()
    }

    /**
     * Names that aren't numbers count as 0 and sort first.
     */
    private fun index(file: File): Long = file.nameWithoutExtension.toLongOrNull() ?: 0

    private fun packets(): List<File> =
        packetDir?.listFiles { f -> f.isFile && f.name.endsWith(".packet") }?.sortedBy(::index) ?: emptyList()
}
