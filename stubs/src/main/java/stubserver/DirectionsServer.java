// Stand-in for Google's Directions service (its servers can't be reached here): an HTTPS server on 127.0.0.1:443 that
// answers /maps/api/directions/json with a walking route it computes from origin and destination (an L-shaped path:
// along the origin's longitude to the destination's latitude, then along that latitude), encoded as an overview polyline.
// The test JVM reaches it through -Djdk.net.hosts.file (maps.googleapis.com -> 127.0.0.1) and a trust store holding the
// certificate of the key pair it is started with.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DirectionsServer {
    public static final String PATH = "/maps/api/directions/json";
    private static HttpsServer server;

    private DirectionsServer() {
    }

    /** Starts the server (once) with the PKCS12 key store at keyStorePath, whose store and key share password. */
    public static synchronized void start(String keyStorePath, String password) throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, which the JDK's own TLS server can't run beside.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String answer(Map<String, String> fields) {
        if (fields.get("key") == null || fields.get("key").isEmpty()) {
            return "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"The request is missing an API key.\",\"routes\":[]}";
        }
        double[] from = point(fields.get("origin"));
        double[] to = point(fields.get("destination"));
        if (from == null || to == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"origin and destination must be lat,lng\",\"routes\":[]}";
        }
        List<double[]> path = new ArrayList<>();
        path.add(from);
        if (from[0] != to[0] && from[1] != to[1]) {
            path.add(new double[]{to[0], from[1]});
        }
        path.add(to);
        return "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"" + encode(path).replace("\\", "\\\\") + "\"}}]}";
    }

    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Encoded polyline: per point the change in 1e-5 degrees, zig-zag signed, in 5-bit groups + 63, 0x20 = more follow. */
    private static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
