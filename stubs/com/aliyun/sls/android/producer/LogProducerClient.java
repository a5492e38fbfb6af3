// Replacement for the Aliyun log producer SDK (com.aliyun.sls.android.producer, not served by any
// registry): addLog posts the log, one request per log on a background thread, to
// <scheme>://<project>.<endpoint host>/logstores/<logstore>/shards/lb as JSON, signed with the
// credentials the way the SLS API signs (HMAC-SHA1, "LOG <id>:<signature>"), and the callback
// gets the result from the server's answer: 200 OK, 401/403 unauthorized, 400 parameters
// invalid, anything else (or no answer) network error.
package com.aliyun.sls.android.producer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "log-producer");
        thread.setDaemon(true);
        return thread;
    });

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /**
     * The flush argument is ignored and each log is sent at once in a request of its own, whereas
     * the SDK batches logs and sends a batch when flushing is asked for or the batch is due.
     */
    public void addLog(Log log, int flush) {
        executor.execute(() -> post(log));
    }

    private void post(Log log) {
        LogProducerResult result;
        String reqId = "";
        String error = null;
        byte[] body = new byte[0];
        try {
            JSONObject entry = new JSONObject();
            entry.put("__time__", String.valueOf(System.currentTimeMillis() / 1000));
            for (Map.Entry<String, String> content : log.contents.entrySet()) {
                entry.put(content.getKey(), content.getValue());
            }
            JSONObject group = new JSONObject();
            group.put("__topic__", "");
            group.put("__source__", "");
            group.put("__logs__", new JSONArray().put(entry));
            body = group.toString().getBytes(StandardCharsets.UTF_8);

            String endpoint = config.endpoint;
            String scheme = "https";
            int schemeEnd = endpoint.indexOf("://");
            if (schemeEnd >= 0) {
                scheme = endpoint.substring(0, schemeEnd);
                endpoint = endpoint.substring(schemeEnd + 3);
            }
            String resource = "/logstores/" + config.logstore + "/shards/lb";
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    scheme + "://" + config.project + "." + endpoint + resource).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);

            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String md5 = hex(MessageDigest.getInstance("MD5").digest(body));
            Map<String, String> logHeaders = new TreeMap<>();
            logHeaders.put("x-log-apiversion", "0.6.0");
            logHeaders.put("x-log-bodyrawsize", String.valueOf(body.length));
            logHeaders.put("x-log-signaturemethod", "hmac-sha1");
            if (config.securityToken != null && !config.securityToken.isEmpty()) {
                logHeaders.put("x-acs-security-token", config.securityToken);
            }
            StringBuilder toSign = new StringBuilder("POST\n").append(md5).append("\napplication/json\n")
                    .append(date).append('\n');
            for (Map.Entry<String, String> header : logHeaders.entrySet()) {
                toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            toSign.append(resource);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(config.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = java.util.Base64.getEncoder().encodeToString(
                    mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-MD5", md5);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "LOG " + config.accessKeyId + ":" + signature);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            String id = connection.getHeaderField("x-log-requestid");
            reqId = id == null ? "" : id;
            if (code == 200) {
                result = LogProducerResult.LOG_PRODUCER_OK;
            } else {
                InputStream stream = connection.getErrorStream();
                error = stream == null ? "HTTP " + code : new String(readAll(stream), StandardCharsets.UTF_8);
                if (code == 401 || code == 403) {
                    result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
                } else if (code == 400) {
                    result = LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
                } else {
                    result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            error = String.valueOf(e.getMessage());
        }
        if (callback != null) {
            // Both byte counts are the uncompressed body length, whereas the SDK reports the
            // compressed size in the last one.
            callback.onCall(result.value, reqId, error, body.length, body.length);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream stream) throws java.io.IOException {
        try (InputStream in = stream) {
            return in.readAllBytes();
        }
    }
}
