package com.renvivex.RemoteMisClient;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain stand-in for the MIS relay client (its native library libRemoteMisClient and the relay
 * server it reaches): the relay is kept in this process, a registry of the clients started and of
 * the groups (rooms) they joined. A join answers with the group's members, a unicast hands the
 * bytes to the member with that uid, a leave tells the others; callbacks come on the relay's own
 * thread, as the native client's do. The teacher's-PC stand-in joins its room as a member.
 */
public class RemoteMisClient {

    private static final Map<String, RemoteMisClient> CLIENTS = new ConcurrentHashMap<>();
    private static final Map<String, List<RemoteMisClient>> GROUPS = new ConcurrentHashMap<>();
    private static final ExecutorService RELAY = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mis-relay");
        thread.setDaemon(true);
        return thread;
    });
    private static final int TIMEOUT_INTERVAL = 5000;

    private RemoteMisClientObserverI observer;
    private String uid;
    private int platform;
    /** A join not answered in 5 s is reported as the response (1, true, "timeout"). */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        if (observer != null) {
            observer.onResponseCallback(1, true, "timeout", "");
        }
    };

    public void setMisObserver(RemoteMisClientObserverI observer) {
        this.observer = observer;
    }

    public int startClient(String host, int port, String serial, String uid, int platform, int project) {
        this.uid = uid;
        this.platform = platform;
        CLIENTS.put(uid, this);
        RELAY.execute(() -> observer.onConnectCallback(host, port, ""));
        return 0;
    }

    public void joinGroupWithTimeoutCallback(String group) {
        timeoutHandler.removeCallbacks(timeout);
        timeoutHandler.postDelayed(timeout, TIMEOUT_INTERVAL);
        RELAY.execute(() -> {
            List<RemoteMisClient> members = GROUPS.computeIfAbsent(group, g -> new ArrayList<>());
            List<Map<String, Object>> mates = new ArrayList<>();
            synchronized (members) {
                if (!members.contains(this)) {
                    members.add(this);
                }
                for (RemoteMisClient member : members) {
                    Map<String, Object> mate = new java.util.HashMap<>();
                    mate.put("uid", member.uid);
                    mate.put("platform", member.platform);
                    mates.add(mate);
                    if (member != this) {
                        member.observer.onMemberStatusCallback(true, uid, 0);
                    }
                }
            }
            observer.onResponseCallback(0, true, group, new Gson().toJson(mates));
        });
    }

    public void onJoinGroupSuccess() {
        timeoutHandler.removeCallbacks(timeout);
    }

    public int leaveGroup(String group) {
        RELAY.execute(() -> {
            List<RemoteMisClient> members = GROUPS.get(group);
            if (members == null) {
                return;
            }
            synchronized (members) {
                if (members.remove(this)) {
                    for (RemoteMisClient member : members) {
                        member.observer.onMemberStatusCallback(false, uid, 0);
                    }
                }
            }
        });
        return 0;
    }

    public int unicastMessage(String targetUid, int targetPlatform, byte[] data, int len) {
        RemoteMisClient target = CLIENTS.get(targetUid);
        if (target == null) {
            return -1;
        }
        byte[] copy = java.util.Arrays.copyOf(data, len);
        RELAY.execute(() -> target.observer.onPacketCallback(uid, 0, copy, copy.length));
        return 0;
    }

    public void stopClient() {
        for (String group : GROUPS.keySet()) {
            leaveGroup(group);
        }
        CLIENTS.remove(uid, this);
        RELAY.execute(() -> observer.onDisconnectCallback(0, "stopped"));
    }
}
