package com.renvivex.filegroupcast;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the files that the teacher's PC casts over UDP (a multicast group, or a plain address)
 * into a folder. Each datagram holds one chunk of one file, big-endian: int file count, int file
 * index, int chunk count, int chunk index, short name length, the file's relative name (UTF-8),
 * then the chunk's bytes. When no datagram comes for a second, the receiver asks the PC's retry
 * address for what it lacks: a datagram of int pairs (file index, chunk index; chunk -1 for a whole
 * file not seen yet). Once every chunk is in, the files are written and the listener told; after
 * {@link #MAX_RETRIES} requests with nothing new it gives up.
 */
public class FileGroupCastHelper {
    private static final String TAG = "FileGroupCastHelper";

    public static final int FAILED_SOCKET = 1;
    public static final int FAILED_TIMEOUT = 2;
    public static final int FAILED_WRITE = 3;
    private static final int MAX_RETRIES = 10;

    private String castIp;
    private int castPort;
    private String retryIp;
    private int retryPort;
    private String query;
    private IFileGroupCastListener listener;
    private volatile MulticastSocket socket;

    public void setFileGroupCastListener(IFileGroupCastListener listener) {
        this.listener = listener;
    }

    public void init(String castIp, int castPort, String retryIp, int retryPort) {
        closeChannel();
        this.castIp = castIp;
        this.castPort = castPort;
        this.retryIp = retryIp;
        this.retryPort = retryPort;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /** Starts receiving into the folder dir on a thread of its own. */
    public void receiveFile(final String dir) {
        final MulticastSocket s;
        try {
            s = new MulticastSocket(castPort);
            InetAddress group = InetAddress.getByName(castIp);
            if (group.isMulticastAddress()) {
                s.joinGroup(group);
            }
            s.setSoTimeout(1000);
        } catch (IOException e) {
            Log.e(TAG, "open " + castIp + ":" + castPort, e);
            notifyFailed(FAILED_SOCKET);
            return;
        }
        socket = s;
        Thread thread = new Thread(() -> receive(s, new File(dir)), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public void closeChannel() {
        MulticastSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    private void receive(MulticastSocket s, File dir) {
        int fileCount = -1;
        Map<Integer, String> names = new HashMap<>();
        Map<Integer, byte[][]> chunks = new HashMap<>();
        int retries = 0;
        byte[] buf = new byte[65536];
        while (socket == s) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (SocketTimeoutException e) {
                if (++retries > MAX_RETRIES) {
                    closeChannel();
                    notifyFailed(FAILED_TIMEOUT);
                    return;
                }
                askAgain(s, fileCount, chunks);
                continue;
            } catch (IOException e) {
                if (socket == s) {
                    closeChannel();
                    notifyFailed(FAILED_SOCKET);
                }
                return;
            }
            ByteBuffer in = ByteBuffer.wrap(packet.getData(), packet.getOffset(), packet.getLength());
            try {
                int count = in.getInt();
                int file = in.getInt();
                int chunkCount = in.getInt();
                int chunk = in.getInt();
                byte[] name = new byte[in.getShort()];
                in.get(name);
                byte[] data = new byte[in.remaining()];
                in.get(data);
                byte[][] parts = chunks.get(file);
                if (parts == null) {
                    parts = new byte[chunkCount][];
                }
                if (parts[chunk] == null) {
                    fileCount = count;
                    names.put(file, new String(name, StandardCharsets.UTF_8));
                    chunks.put(file, parts);
                    parts[chunk] = data;
                    retries = 0;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "malformed datagram", e);
                continue;
            }
            if (missing(fileCount, chunks).isEmpty()) {
                closeChannel();
                if (write(dir, names, chunks)) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    notifyFailed(FAILED_WRITE);
                }
                return;
            }
        }
    }

    /** The (file, chunk) pairs not received yet; chunk -1 for a file not seen at all. */
    private static List<int[]> missing(int fileCount, Map<Integer, byte[][]> chunks) {
        List<int[]> missing = new ArrayList<>();
        for (int file = 0; file < fileCount; file++) {
            byte[][] parts = chunks.get(file);
            if (parts == null) {
                missing.add(new int[]{file, -1});
                continue;
            }
            for (int chunk = 0; chunk < parts.length; chunk++) {
                if (parts[chunk] == null) {
                    missing.add(new int[]{file, chunk});
                }
            }
        }
        return missing;
    }

    private void askAgain(DatagramSocket s, int fileCount, Map<Integer, byte[][]> chunks) {
        if (fileCount < 0 || retryIp == null || retryPort <= 0) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int[] pair : missing(fileCount, chunks)) {
                out.writeInt(pair[0]);
                out.writeInt(pair[1]);
            }
            byte[] request = bytes.toByteArray();
            s.send(new DatagramPacket(request, request.length, InetAddress.getByName(retryIp), retryPort));
        } catch (IOException e) {
            Log.e(TAG, "retry request", e);
        }
    }

    private static boolean write(File dir, Map<Integer, String> names, Map<Integer, byte[][]> chunks) {
        try {
            for (Map.Entry<Integer, String> entry : names.entrySet()) {
                File file = new File(dir, entry.getValue());
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    Log.e(TAG, "name outside folder: " + entry.getValue());
                    return false;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (byte[] part : chunks.get(entry.getKey())) {
                        out.write(part);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write", e);
            return false;
        }
    }

    private void notifyFailed(int code) {
        if (listener != null) {
            listener.onFailed(code);
        }
    }
}
