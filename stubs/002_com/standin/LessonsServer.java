package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school's lessons REST API (the student zone's WebService, the xizhi REST and the
 * classroom client's school REST; the school server and the feedback tracker where the code calls
 * them): an HTTP server on 127.0.0.1 (a free port) that answers the routes the parts register in
 * their standin.lessons.*Routes classes. It keeps one store, a JSON object loaded from the file named
 * by the system property lessons.data (what a try writes), stores in it what the app posts and
 * computes from it what the app reads back. Every answer is the envelope {"code":0,"msg":"","data":...};
 * a Failure gives {"code":code,"msg":msg}. start() points the app's setting lessons.url at it.
 */
public final class LessonsServer {

    /** One route's work: its return value is the envelope's data, serialised by Gson. */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A whole answer, sent as it is instead of the envelope (a host with another envelope; a file's bytes). */
    public static final class Raw {
        public final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** An error envelope {code, msg}. */
    public static final class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request. */
    public static final class Call {
        public String method, path, body;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> query = new LinkedHashMap<>();
        private HttpExchange exchange;

        public JsonElement json() {
            return body == null || body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        }

        public String header(String name) {
            return exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * The user id of the token in x-auth-token: the userId that the app knows the student by (the
         * friday.userId of the account that SignInServer issued it to), else the entry of data().users
         * that holds that token.
         */
        public String user() {
            String token = header("x-auth-token");
            JsonObject account = SignInServer.accountOf(token);
            if (account != null) {
                return account.getAsJsonObject("friday").get("userId").getAsString();
            }
            JsonElement users = data().get("users");
            if (token == null || token.isEmpty() || users == null || !users.isJsonArray()) {
                return null;
            }
            for (JsonElement user : users.getAsJsonArray()) {
                JsonObject u = user.getAsJsonObject();
                if (u.has("token") && token.equals(u.get("token").getAsString())) {
                    return u.has("userId") ? u.get("userId").getAsString() : u.get("id").getAsString();
                }
            }
            return null;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        int okCode;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segments = split(template);
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final List<String> LOG = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static JsonObject sData = new JsonObject();
    private static HttpServer sServer;

    private LessonsServer() {
    }

    /** Starts the server once (with the routes of every part); returns its URL, also set as lessons.url. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            String file = System.getProperty("lessons.data");
            if (file != null && !file.isEmpty()) {
                load(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            }
            // each part's routes, one line each
            standin.lessons.DataRoutes.register();
            standin.lessons.ClientRoutes.register();
            standin.lessons.XizhiRoutes.register();
            standin.lessons.CourseRoutes.register();
            standin.lessons.HomeworkRoutes.register();
            standin.lessons.StudyTaskRoutes.register();
            standin.lessons.ZoneRoutes.register();
            standin.lessons.WrongSetRoutes.register();
            standin.lessons.BroadcastRoutes.register();
            standin.lessons.QuizRoutes.register();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LessonsServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "lessons-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            sServer = server;
        }
        String url = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
        System.setProperty("lessons.url", url);
        System.setProperty("tracker.url", url);
        return url;
    }

    /** The store. */
    public static synchronized JsonObject data() {
        return sData;
    }

    /** Replaces the store with a JSON text. */
    public static synchronized void load(String json) {
        sData = JsonParser.parseString(json).getAsJsonObject();
    }

    public static synchronized void route(String method, String pathTemplate, Handler h) {
        ROUTES.add(new Route(method, pathTemplate, h));
    }

    /** A route of an API whose envelope says success with okCode (the xizhi REST: 200). */
    public static synchronized void route(String method, String pathTemplate, int okCode, Handler h) {
        route(method, pathTemplate, h);
        ROUTES.get(ROUTES.size() - 1).okCode = okCode;
    }

    /** "METHOD path?query body" of each request. */
    public static List<String> log() {
        return LOG;
    }

    /** The array data()[name], created empty when absent. */
    public static synchronized JsonArray list(String name) {
        if (!sData.has(name) || !sData.get(name).isJsonArray()) {
            sData.add(name, new JsonArray());
        }
        return sData.getAsJsonArray(name);
    }

    private static String[] split(String path) {
        String p = path.replaceAll("/+", "/");
        p = p.startsWith("/") ? p.substring(1) : p;
        p = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static Map<String, String> match(Route route, String[] segments) {
        if (route.segments.length != segments.length) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String t = route.segments[i];
            if (t.startsWith("{") && t.endsWith("}")) {
                params.put(t.substring(1, t.length() - 1), decode(segments[i]));
            } else if (!t.equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.exchange = exchange;
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    call.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(exchange.getRequestBody());
        // multipart bodies are kept byte for byte (one char a byte)
        call.body = new String(raw, type != null && type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : call.body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        LOG.add(call.method + " " + call.path + (rawQuery == null ? "" : "?" + rawQuery) + " " + call.body);

        String[] segments = split(call.path);
        Route found = null;
        synchronized (LessonsServer.class) {
            for (Route route : ROUTES) {
                if (route.method.equalsIgnoreCase(call.method)) {
                    Map<String, String> params = match(route, segments);
                    // a literal segment wins over a {param}: of the routes that match, the one with fewest params answers
                    if (params != null && (found == null || params.size() < call.params.size())) {
                        call.params = params;
                        found = route;
                    }
                }
            }
        }
        JsonElement envelope = new JsonObject();
        int status = 200;
        if (found == null) {
            status = 404;
            envelope = error(404, "no route for " + call.method + " " + call.path);
        } else {
            try {
                Object data;
                synchronized (LessonsServer.class) {
                    data = found.handler.handle(call);
                }
                if (data instanceof Raw && ((Raw) data).body instanceof byte[]) {   // a file, sent as it is
                    byte[] file = (byte[]) ((Raw) data).body;
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(file);
                    }
                    return;
                }
                if (data instanceof Raw) {
                    envelope = GSON.toJsonTree(((Raw) data).body);
                } else {
                    JsonObject ok = error(found.okCode, "");
                    ok.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                    envelope = ok;
                }
            } catch (Failure f) {
                status = f.code == 401 && found.okCode == 200 ? 401 : 200;   // xizhi: not signed in is HTTP 401 too
                envelope = error(f.code, f.getMessage());
            } catch (Exception e) {
                status = 500;
                envelope = error(500, String.valueOf(e));
            }
        }
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        return envelope;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
