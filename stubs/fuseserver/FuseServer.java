package fuseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the fuse server (the SDK maker's sign-in and order server, which can't be had): a
 * small JDK HttpServer on 127.0.0.1. Under any environment prefix it answers POST /v5/yi/init,
 * /v5/user/login and /v5/order/unified with {"code":0,"msg":…,"data":{…}} computed from the
 * form-encoded request, and code 1001 when a request lacks its parameters. Every request is kept
 * in {@link #requests} as "path body". start is idempotent: a port already bound by this server is
 * left as it is.
 */
public class FuseServer {
    public static final List<String> requests = sharedRequests();

    private static final AtomicLong orderSeq = new AtomicLong();
    private static HttpServer server;

    /**
     * Robolectric loads this class once per sandbox, but only the first one binds the port: the
     * list lives in the JVM's system properties so that every sandbox sees the same requests.
     */
    @SuppressWarnings("unchecked")
    private static List<String> sharedRequests() {
        synchronized (System.getProperties()) {
            Object list = System.getProperties().get("fuseserver.requests");
            if (!(list instanceof List)) {
                list = new CopyOnWriteArrayList<String>();
                System.getProperties().put("fuseserver.requests", list);
            }
            return (List<String>) list;
        }
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Already running in this machine (another run or class loader).
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", FuseServer::handle);
        s.start();
        server = s;
        System.out.println("FuseServer listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(path + " " + body);
        Map<String, String> form = parse(body);
        JSONObject answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed");
                return;
            } else if (path.endsWith("/v5/yi/init")) {
                answer = init(form);
            } else if (path.endsWith("/v5/user/login")) {
                answer = login(form);
            } else if (path.endsWith("/v5/order/unified")) {
                answer = order(form);
            } else {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static JSONObject init(Map<String, String> form) throws JSONException {
        String missing = missing(form, "package_id", "game_id", "channel_id");
        if (missing != null) {
            return error(missing);
        }
        JSONObject data = new JSONObject();
        data.put("age_level", 3);
        return ok("init success", data);
    }

    private static JSONObject login(Map<String, String> form) throws JSONException {
        String missing = missing(form, "package_id", "channel_uid", "channel_token");
        if (missing != null) {
            return error(missing);
        }
        String channelUid = form.get("channel_uid");
        String userId = String.valueOf(100000000L + (channelUid.hashCode() & 0x7fffffffL) % 900000000L);
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("guid", UUID.nameUUIDFromBytes(("guid_" + channelUid).getBytes(StandardCharsets.UTF_8)).toString());
        data.put("auth_code", UUID.randomUUID().toString().replace("-", ""));
        data.put("is_bind_phone", 0);
        data.put("reg_type", 1);
        return ok("login success", data);
    }

    private static JSONObject order(Map<String, String> form) throws JSONException {
        String missing = missing(form, "package_id", "user_id", "amount", "role_id", "server_id");
        if (missing != null) {
            return error(missing);
        }
        int amount;
        try {
            amount = Integer.parseInt(form.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return error("amount");
        }
        JSONObject data = new JSONObject();
        data.put("order_id", "K3" + System.currentTimeMillis() + "_" + orderSeq.incrementAndGet());
        return ok("order success", data);
    }

    private static String missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(String missingKey) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", 1001);
        answer.put("msg", "missing parameter: " + missingKey);
        answer.put("data", new JSONObject());
        return answer;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
