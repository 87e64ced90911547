package com.renvivex.rtmq.base.jni;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.rtmq.push.jni.RtmqPush;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in for the native rtmq client (librtmq_base, a device library with its server): init
 * connects to the host it is given ("ip:port", one JSON object a line each way), says who it is
 * (app id, stored client id, device) and reports the client id the server gives, and the drop, to
 * the observer; the server's pushes go to RtmqPush. One connection per process, as the native
 * library keeps it.
 */
public class RtmqBase {

    private static volatile Socket socket;
    private static volatile boolean connected;
    private static volatile IBaseObserver observer;
    private static volatile int heartbeat = 30;

    public boolean init(String host, String appId, String token, String address, String libPath, int platform, String deviceInfo) {
        exit();
        int colon = host == null ? -1 : host.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        Thread reader = new Thread(() -> run(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)),
                appId, token, platform, deviceInfo), "rtmq");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private static void run(String ip, int port, String appId, String token, int platform, String deviceInfo) {
        Socket mine = null;
        try (Socket s = new Socket(ip, port)) {
            mine = s;
            synchronized (RtmqBase.class) {
                socket = s;
            }
            JsonObject hello = new JsonObject();
            hello.addProperty("op", "init");
            hello.addProperty("appId", appId);
            hello.addProperty("token", token);
            hello.addProperty("platform", platform);
            hello.addProperty("device", deviceInfo);
            send(hello);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject json = JsonParser.parseString(line).getAsJsonObject();
                if ("connected".equals(json.get("op").getAsString())) {
                    connected = true;
                    IBaseObserver o = observer;
                    if (o != null) {
                        o.onConnectCallback(json.get("cid").getAsString(), token);
                    }
                } else {
                    RtmqPush.receive(json);
                }
            }
        } catch (IOException e) {
            // the server is gone or refused: reported as a drop below
        }
        boolean was;
        synchronized (RtmqBase.class) {
            if (socket != mine) {
                return; // a newer connection has taken over
            }
            was = connected;
            connected = false;
            socket = null;
        }
        IBaseObserver o = observer;
        if (was && o != null) {
            o.onDisconnectCallback(1, "connection closed");
        }
    }

    /** Sends one line to the server; false when not connected. */
    public static boolean send(JsonObject json) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (RtmqBase.class) {
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void exit() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public void terminate() {
        exit();
    }

    public int Bind(String topic, String hash, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("op", "bind");
        json.addProperty("topic", topic);
        return send(json) ? 0 : -1;
    }

    public int Unbind(String topic) {
        JsonObject json = new JsonObject();
        json.addProperty("op", "unbind");
        json.addProperty("topic", topic);
        return send(json) ? 0 : -1;
    }

    public int setHeartbeat(int seconds) {
        heartbeat = seconds;
        return 0;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setBaseObserver(IBaseObserver baseObserver) {
        observer = baseObserver;
    }

    public BaseResponse sendData(String jsonMsg, RtmqContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("op", "data");
        json.addProperty("topic", context.topic);
        json.addProperty("data", jsonMsg);
        return send(json) ? new BaseResponse(0, "") : new BaseResponse(-1, "not connected");
    }

    public boolean isConnected() {
        return connected;
    }
}
