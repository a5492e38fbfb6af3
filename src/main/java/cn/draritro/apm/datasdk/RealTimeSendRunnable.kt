/*
 * Runs one blocking HTTP exchange on whatever thread calls run, so it belongs on a worker thread
 * and never on Android's main thread. The caller learns the outcome only through the IResponse.
 */
package cn.draritro.apm.datasdk

import java.net.HttpURLConnection
import java.net.URL

/**
 * POSTs dataBytes when given, else GETs the url, and answers the response with the HTTP code and
 * body; a failed connection answers -1 and the error message.
 */
class RealTimeSendRunnable(
    private val url: String?,
    private val dataBytes: ByteArray?,
    private val headers: Map<String, String>?,
    private val response: IResponse?
) : Runnable {

    override fun run() {
        var connection: HttpURLConnection? = null
        try {
            // URL(null) throws MalformedURLException, which the catch turns into -1.
            connection = URL(url).openConnection() as HttpURLConnection
            // A connect or read timeout throws, and is reported as -1 with its message.
            connection.connectTimeout = 10 * 1000
            connection.readTimeout = 10 * 1000
            // Headers are set before anything connects, because setRequestProperty throws once the
            // connection is open.
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (dataBytes != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                // Opening the output stream connects, and use closes it so the body is sent before
                // responseCode is read.
                connection.outputStream.use { it.write(dataBytes) }
            }
            val code = connection.responseCode
            // For codes of 400 and up getInputStream throws, so the error stream is read instead;
            // it can be null, which gives a null body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }
            DataLog.debug("realtime send $url -> $code")
            response?.onCompleted(code, body)
        } catch (e: Exception) {
            DataLog.log("realtime send fail, ${e.message}")
            response?.onCompleted(-1, e.message)
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection?.disconnect()
        }
    }
}
