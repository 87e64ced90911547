package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Plain stand-in for the school's sign-in service (the login's hosts school.example and
 * learning.example): an HTTP server on 127.0.0.1 (a free port) that accepts the accounts of its
 * data file (system property signin.data, JSON {"accounts":[{"username","password","auth",
 * "user":{...},"friday":{...}}]}; the password in plain text, the app sends its MD5; a password
 * changed through the lessons server is kept as passwordMd5) and hands out a new token per login
 * (the lessons server takes it for the account's friday.userId):
 * - POST /api/security/v1/auth/login {username,password,...}: {code:0,data:{token}}, an unknown
 *   account 10410, a wrong password 10409;
 * - with the token in x-auth-token: GET .../students/account/authorize {code:0,data:auth},
 *   GET .../users/friday {code:0,data:friday}, GET .../students/info {code:0,user:user},
 *   POST .../auth/logout (the token ends); an unknown token is HTTP 403.
 * Doubled slashes in paths are taken as one. start() points the app's setting signin.url at it.
 */
public final class SignInServer {

    private static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<>();
    private static JsonArray sAccounts = new JsonArray();
    private static HttpServer sServer;

    private SignInServer() {
    }

    /** Starts the server once (loading signin.data); returns its URL and sets signin.url to it. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            String data = System.getProperty("signin.data");
            if (data != null && !data.isEmpty()) {
                String json = new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8);
                sAccounts = new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("accounts");
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", SignInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "signin-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            sServer = server;
        }
        // no slash at the end: the code appends paths that begin with one
        String url = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty("signin.url", url);
        return url;
    }

    /** The account that holds this token, or null. */
    public static JsonObject accountOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        JsonObject answer = new JsonObject();
        int status = 200;
        if ("POST".equals(method) && path.equals("/api/security/v1/auth/login")) {
            answer = login(read(exchange.getRequestBody()));
        } else {
            String token = exchange.getRequestHeaders().getFirst("x-auth-token");
            JsonObject account = accountOf(token);
            if (account == null) {
                status = 403;
                answer.addProperty("code", 403);
            } else if ("GET".equals(method) && path.equals("/api/security/v1/students/account/authorize")) {
                answer.addProperty("code", 0);
                answer.add("data", account.get("auth"));
            } else if ("GET".equals(method) && path.equals("/api/security/v1/users/friday")) {
                answer.addProperty("code", 0);
                answer.add("data", account.get("friday"));
            } else if ("GET".equals(method) && path.equals("/api/security/v1/students/info")) {
                answer.addProperty("code", 0);
                answer.add("user", account.get("user"));
            } else if ("POST".equals(method) && path.equals("/api/security/v1/auth/logout")) {
                TOKENS.remove(token);
                answer.addProperty("code", 0);
            } else {
                status = 404;
                answer.addProperty("code", 404);
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject login(String body) {
        JsonObject request = new JsonParser().parse(body).getAsJsonObject();
        String username = request.has("username") ? request.get("username").getAsString() : "";
        String password = request.has("password") ? request.get("password").getAsString() : "";
        JsonObject answer = new JsonObject();
        for (JsonElement element : sAccounts) {
            JsonObject account = element.getAsJsonObject();
            if (!username.equals(account.get("username").getAsString())) {
                continue;
            }
            String md5 = account.has("passwordMd5") ? account.get("passwordMd5").getAsString() : md5(account.get("password").getAsString());
            if (!md5.equalsIgnoreCase(password)) {
                answer.addProperty("code", 10409);
                answer.addProperty("message", "wrong password");
                return answer;
            }
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, account);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            answer.addProperty("code", 0);
            answer.add("data", data);
            return answer;
        }
        answer.addProperty("code", 10410);
        answer.addProperty("message", "no such account");
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
