package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain stand-in for the message center's servers (a server that pushes to other machines): the
 * host gateway (HTTP, GET .../getroute/default/APPID answers {ip, port} of the rtmq side) and the
 * rtmq server that the rtmq client stand-in connects to (TCP, one JSON object a line). It gives
 * each new device a client id (a device that brings its stored one keeps it), keeps each device's
 * alias and tags, and pushMessage/pushNotification send to the devices of an alias. start() sets
 * the setting mc.gateway to its gateway's URL.
 */
public final class PushServer {

    private static HttpServer sGateway;
    private static ServerSocket sServer;
    private static final AtomicLong sIds = new AtomicLong(1000);
    private static final Map<Socket, String> sAliases = new ConcurrentHashMap<>();
    private static final List<String> sLog = Collections.synchronizedList(new ArrayList<>());

    private PushServer() {
    }

    public static synchronized String start() throws IOException {
        if (sGateway == null) {
            sServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(PushServer::acceptLoop, "PushServer");
            acceptor.setDaemon(true);
            acceptor.start();
            sGateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sGateway.createContext("/gateway/api/v1/getroute/default", PushServer::route);
            sGateway.start();
        }
        String url = "http://127.0.0.1:" + sGateway.getAddress().getPort() + "/gateway/api/v1/getroute/default/";
        System.setProperty("mc.gateway", url);
        return url;
    }

    /** What the devices sent, one "op value" a line (init with its app id, alias, tags, opened …). */
    public static List<String> log() {
        synchronized (sLog) {
            return new ArrayList<>(sLog);
        }
    }

    /** The aliases of the devices connected now. */
    public static List<String> aliases() {
        return new ArrayList<>(sAliases.values());
    }

    /** Sends a pass-through message to the devices of the alias; returns how many got it. */
    public static int pushMessage(String alias, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("op", "message");
        json.addProperty("message", message);
        return push(alias, json);
    }

    /** Sends a notification to the devices of the alias; returns how many got it. */
    public static int pushNotification(String alias, String title, String alert, String extras) {
        JsonObject json = new JsonObject();
        json.addProperty("op", "notification");
        json.addProperty("title", title);
        json.addProperty("alert", alert);
        json.addProperty("extras", extras);
        return push(alias, json);
    }

    /** Drops every device's connection. */
    public static void dropAll() throws IOException {
        for (Socket socket : sAliases.keySet()) {
            socket.close();
        }
    }

    private static int push(String alias, JsonObject json) {
        json.addProperty("msgId", sIds.incrementAndGet());
        int sent = 0;
        for (Map.Entry<Socket, String> device : sAliases.entrySet()) {
            if (device.getValue().equals(alias) && write(device.getKey(), json)) {
                sent++;
            }
        }
        return sent;
    }

    private static boolean write(Socket socket, JsonObject json) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String appId = path.substring(path.lastIndexOf('/') + 1);
        sLog.add("getroute " + appId);
        JsonObject json = new JsonObject();
        if (!appId.isEmpty()) {
            json.addProperty("ip", "127.0.0.1");
            json.addProperty("port", String.valueOf(sServer.getLocalPort()));
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = sServer.accept();
                Thread device = new Thread(() -> serve(socket), "PushServer device");
                device.setDaemon(true);
                device.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject json = JsonParser.parseString(line).getAsJsonObject();
                String op = json.get("op").getAsString();
                if ("init".equals(op)) {
                    sLog.add("init " + json.get("appId").getAsString());
                    String token = json.has("token") ? json.get("token").getAsString() : "";
                    JsonObject reply = new JsonObject();
                    reply.addProperty("op", "connected");
                    reply.addProperty("cid", token.isEmpty() ? "cid" + sIds.incrementAndGet() : token);
                    sAliases.put(s, "");
                    write(s, reply);
                } else {
                    String value = json.has("value") ? json.get("value").getAsString() : "";
                    sLog.add(op + " " + value);
                    if ("alias".equals(op)) {
                        sAliases.put(s, value);
                    }
                }
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            sAliases.remove(socket);
        }
    }
}
