/*
 * Makes https URLs reach servers on this machine. route stores a host's port as a system property
 * and installs the https handler on its first call. httpServer starts a loopback server on a free
 * port; that server's getAddress().getPort() is the port to pass to route. Handler reads the
 * property on every connection, so routes added after installation still apply.
 */
package testsupport;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Lets a test answer for a fixed address that the code names (https://datacenter.example,
 * https://www.baidu.com) with a server on this machine: a JVM-wide URL handler sends https
 * requests for a routed host to http://127.0.0.1:port; any other https host gets no network.
 * The routes are system properties, so every Robolectric sandbox sees the same ones.
 */
public final class LocalHosts {
    private static final String PREFIX = "testsupport.route.";

    private LocalHosts() {
    }

    public static synchronized void route(String host, int port) {
        System.setProperty(PREFIX + host, String.valueOf(port));
        // URL.setURLStreamHandlerFactory throws an Error when called twice in one JVM. A system
        // property, unlike a static field, is shared by the Robolectric sandboxes, which each load
        // this class separately.
        if (System.getProperty(PREFIX + "installed") == null) {
            URL.setURLStreamHandlerFactory(protocol ->
                    "https".equals(protocol) ? new Handler() : null);
            System.setProperty(PREFIX + "installed", "true");
        }
    }

    public static HttpServer httpServer(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String host = url.getHost();
            String port = System.getProperty(PREFIX + host);
            if (port == null) {
                throw new IOException("no network for " + host);
            }
            URL local = new URL("http://127.0.0.1:" + port + url.getFile());
            return local.openConnection(proxy);
        }
    }
}
