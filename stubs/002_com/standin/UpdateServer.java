package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the update agent's server (com.evrebex.myou, host MengYouConfig.getHostName()):
 * an HTTP server on 127.0.0.1 (a free port) that holds the versions a try or a test gives it
 * (release(...), or the JSON file named by the system property update.data:
 * [{"packageName","versionCode","versionName","updateDesc","file"}]) and answers
 * - GET /api/v1/update/?appKey&packageName&versionCode...: the newest version of that package
 *   above versionCode as the agent's Update JSON (its MD5 and size taken at release), else
 *   {"hasUpdate":false}; a missing app key is 400 {"code":101}, a versionCode that is no integer
 *   400 {"code":102};
 * - HEAD and GET /files/PACKAGE/VERSIONCODE: the version's file as it is on disk now, with the
 *   header spelled "Content-Length" (the downloader looks it up case-sensitively, and the JDK's
 *   own HttpServer spells it "Content-length", hence the plain sockets).
 * start() points the app's setting myou.host at it.
 */
public final class UpdateServer {

    private static final List<Release> RELEASES = new CopyOnWriteArrayList<>();
    private static ServerSocket sSocket;

    private UpdateServer() {
    }

    private static final class Release {
        String packageName;
        int versionCode;
        String versionName;
        String updateDesc;
        File file;
        String md5;
        long size;
    }

    /** Starts the server once; returns its base URL and sets myou.host to its host:port. */
    public static synchronized String start() throws IOException {
        if (sSocket == null) {
            sSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(UpdateServer::serve, "update-server");
            acceptor.setDaemon(true);
            acceptor.start();
            String data = System.getProperty("update.data");
            if (data != null && new File(data).isFile()) {
                try (Reader reader = Files.newBufferedReader(new File(data).toPath())) {
                    for (JsonElement e : new Gson().fromJson(reader, JsonArray.class)) {
                        JsonObject o = e.getAsJsonObject();
                        release(o.get("packageName").getAsString(), o.get("versionCode").getAsInt(),
                                o.get("versionName").getAsString(), o.get("updateDesc").getAsString(),
                                new File(o.get("file").getAsString()));
                    }
                }
            }
        }
        String host = "127.0.0.1:" + sSocket.getLocalPort();
        System.setProperty("myou.host", host);
        return "http://" + host + "/";
    }

    /** Holds a new version of a package, its file's MD5 and size as they are now. */
    public static void release(String packageName, int versionCode, String versionName, String updateDesc,
                               File file) throws IOException {
        Release r = new Release();
        r.packageName = packageName;
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.updateDesc = updateDesc;
        r.file = file;
        r.md5 = md5(file);
        r.size = file.length();
        RELEASES.add(r);
    }

    /** Forgets every version. */
    public static void clear() {
        RELEASES.clear();
    }

    private static void serve() {
        while (true) {
            try {
                Socket socket = sSocket.accept();
                Thread worker = new Thread(() -> handle(socket), "update-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String line;
            do {
                line = in.readLine();
            } while (line != null && !line.isEmpty());
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
            OutputStream out = s.getOutputStream();
            if ("GET".equals(method) && path.replaceAll("/+", "/").equals("/api/v1/update/")) {
                answerUpdate(out, query);
            } else if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/files/")) {
                answerFile(out, path.substring("/files/".length()), "HEAD".equals(method));
            } else {
                respond(out, 404, "application/json", "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (IOException ignored) {
        }
    }

    private static void answerUpdate(OutputStream out, Map<String, String> query) throws IOException {
        String appKey = query.get("appKey");
        if (appKey == null || appKey.isEmpty()) {
            respondJson(out, 400, error(101, "appKey is empty"));
            return;
        }
        int versionCode;
        try {
            versionCode = Integer.parseInt(query.get("versionCode"));
        } catch (NumberFormatException e) {
            respondJson(out, 400, error(102, "versionCode is not an integer"));
            return;
        }
        Release newest = null;
        for (Release r : RELEASES) {
            if (r.packageName.equals(query.get("packageName")) && r.versionCode > versionCode
                    && (newest == null || r.versionCode > newest.versionCode)) {
                newest = r;
            }
        }
        JsonObject update = new JsonObject();
        update.addProperty("hasUpdate", newest != null);
        if (newest != null) {
            update.addProperty("delta", false);
            update.addProperty("policyId", newest.packageName + "-" + newest.versionCode);
            update.addProperty("versionName", newest.versionName);
            update.addProperty("versionCode", newest.versionCode);
            update.addProperty("downloadUrl", "http://127.0.0.1:" + sSocket.getLocalPort() + "/files/"
                    + newest.packageName + "/" + newest.versionCode);
            update.addProperty("name", newest.file.getName());
            update.addProperty("fileMd5", newest.md5);
            update.addProperty("fullFileMd5", newest.md5);
            update.addProperty("updateDesc", newest.updateDesc);
            update.addProperty("fileSize", newest.size);
            update.addProperty("isSilentDown", false);
            update.addProperty("isForceUpdate", false);
        }
        respondJson(out, 200, update);
    }

    private static void answerFile(OutputStream out, String name, boolean headOnly) throws IOException {
        for (Release r : RELEASES) {
            if (name.equals(r.packageName + "/" + r.versionCode) && r.file.isFile()) {
                respond(out, 200, "application/vnd.android.package-archive", Files.readAllBytes(r.file.toPath()), headOnly);
                return;
            }
        }
        respond(out, 404, "text/plain", new byte[0], headOnly);
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static void respondJson(OutputStream out, int status, JsonObject body) throws IOException {
        respond(out, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    private static void respond(OutputStream out, int status, String type, byte[] body, boolean headOnly) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) {
            out.write(body);
        }
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
