package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the conference token service that HttpUtils asks (its host is not in the code): an
 * HTTP server on 127.0.0.1 (a free port) that answers GET /token with a new token each time, a JWT
 * (HS256, signed with a key made at start) whose id, issue and expiry times are its own. start()
 * points the app's setting token.url at it.
 */
public final class TokenServer {

    private static final long LIFETIME_SECONDS = 3600;
    private static HttpServer sServer;
    private static byte[] sKey;

    private TokenServer() {
    }

    /** Starts the server once; returns the token URL it serves. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sKey = new byte[32];
            new SecureRandom().nextBytes(sKey);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/token", TokenServer::issue);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "token-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            sServer = server;
        }
        String url = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/token";
        System.setProperty("token.url", url);
        return url;
    }

    private static void issue(HttpExchange exchange) throws IOException {
        byte[] body;
        int status;
        if ("GET".equals(exchange.getRequestMethod())) {
            long now = System.currentTimeMillis() / 1000;
            String payload = "{\"jti\":\"" + UUID.randomUUID() + "\",\"iat\":" + now + ",\"exp\":"
                    + (now + LIFETIME_SECONDS) + "}";
            body = token(payload).getBytes(StandardCharsets.UTF_8);
            status = 200;
        } else {
            body = new byte[0];
            status = 405;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String token(String payload) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sKey, "HmacSHA256"));
            return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
