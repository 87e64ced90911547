package standin;

import com.renvivex.RemoteMisClient.RemoteMisClient;
import com.renvivex.RemoteMisClient.RemoteMisClientObserverI;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in for the teacher's PC, the classroom command server (a server that commands the
 * students' tablets): TCP on 127.0.0.1 (a free port), frames of a 14-byte big-endian header
 * (total length, version, sequence, command type, command id) and a JSON body, or the same frames
 * through its room on the MIS relay (openRoom). It answers the
 * connect request (1/1 with 1/1001), the ping (4/1 with 4/1001, the PC's status) and echoes each
 * heartbeat (0/0); a try or test sends the teacher's commands with send() and reads what the
 * students sent back with log(). Its HTTP side (the port its status reports) keeps what the students
 * POST to /upload (uploads()) and serves the files a try puts with serve(path, bytes) (pictures,
 * upgrade packages); sendScreen() broadcasts the screen's H.264 stream over UDP. start() sets the setting teacherpc.address ("127.0.0.1:PORT"), the address that
 * the class status tells the student to dial.
 */
public final class TeacherPc {

    private static ServerSocket sServer;
    private static HttpServer sHttp;
    private static RemoteMisClient sRoom;
    private static final List<String> sMisStudents = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<>();
    private static final List<String> sUploads = Collections.synchronizedList(new ArrayList<>());
    private static final List<Socket> sStudents = new CopyOnWriteArrayList<>();
    private static final List<String> sLog = Collections.synchronizedList(new ArrayList<>());

    /** The class this PC teaches and its status (what the ping's answer reports). */
    public static volatile String classId = "c1";
    public static volatile String subjectName = "Math";
    public static volatile int lockWindow, openLamp, isPlaying, httpPort;

    private TeacherPc() {
    }

    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(TeacherPc::acceptLoop, "TeacherPc");
            acceptor.setDaemon(true);
            acceptor.start();
            sHttp = HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sHttp.createContext("/", TeacherPc::http);
            sHttp.start();
            httpPort = sHttp.getAddress().getPort();
        }
        String address = "127.0.0.1:" + sServer.getLocalPort();
        System.setProperty("teacherpc.address", address);
        return address;
    }

    /** What the students sent, one "type/id body" a frame, in order. */
    public static List<String> log() {
        synchronized (sLog) {
            return new ArrayList<>(sLog);
        }
    }

    /** What the students uploaded, one "studentId classId bytes" an upload (the multipart body's size). */
    public static List<String> uploads() {
        synchronized (sUploads) {
            return new ArrayList<>(sUploads);
        }
    }

    /** Serves bytes at http://127.0.0.1:httpPort/path (path with its leading slash). */
    public static void serve(String path, byte[] bytes) {
        sFiles.put(path, bytes);
    }

    private static void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && "/upload".equals(path)) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = exchange.getRequestBody().read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            sUploads.add(exchange.getRequestHeaders().getFirst("studentId") + " "
                    + exchange.getRequestHeaders().getFirst("classId") + " " + body.size());
        } else if (sFiles.containsKey(path)) {
            out = sFiles.get(path);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static int connectedStudents() {
        return sStudents.size();
    }

    /** Sends a teacher's command to every connected student, e.g. send(4, 501, "{\"lockWindow\":1}"). */
    public static void send(int type, int id, String json) {
        for (Socket student : sStudents) {
            write(student, type, id, 0, json);
        }
        if (sRoom != null) {
            for (String student : sMisStudents) {
                byte[] frame = frame(type, id, 0, json);
                sRoom.unicastMessage(student, 2, frame, frame.length);
            }
        }
    }

    /**
     * Broadcasts the screen: sends an H.264 Annex-B stream to the multicast group (or address)
     * ip:port in UDP datagrams of at most 1400 bytes, as the screen broadcast command announces it.
     */
    public static void sendScreen(String ip, int port, byte[] annexB) throws IOException {
        try (java.net.MulticastSocket socket = new java.net.MulticastSocket()) {
            socket.setTimeToLive(1);
            InetAddress to = InetAddress.getByName(ip);
            for (int at = 0; at < annexB.length; at += 1400) {
                int n = Math.min(1400, annexB.length - at);
                socket.send(new java.net.DatagramPacket(annexB, at, n, to, port));
            }
        }
    }

    /**
     * Opens the PC's room on the MIS relay (the relay stand-in in this process) as member
     * teacherUid: the students of a class with a roomId reach the PC there.
     */
    public static synchronized void openRoom(String roomId, String teacherUid) {
        if (sRoom != null) {
            return;
        }
        sRoom = new RemoteMisClient();
        sRoom.setMisObserver(new RemoteMisClientObserverI() {
            @Override
            public void onPacketCallback(String from, int socketFd, byte[] data, int len) {
                if (!sMisStudents.contains(from)) {
                    sMisStudents.add(from);
                }
                ByteBuffer frames = ByteBuffer.wrap(data, 0, len);
                while (frames.remaining() >= 14) {
                    int start = frames.position();
                    int total = frames.getInt(start);
                    byte[] body = java.util.Arrays.copyOfRange(data, start + 14, start + total);
                    sLog.add(data[start + 9] + "/" + frames.getInt(start + 10) + " " + new String(body, StandardCharsets.UTF_8));
                    byte[] reply = answer(data[start + 9], frames.getInt(start + 10), frames.getInt(start + 5));
                    if (reply != null) {
                        sRoom.unicastMessage(from, 2, reply, reply.length);
                    }
                    frames.position(start + total);
                }
            }

            @Override
            public void onMemberStatusCallback(boolean add, String member, int socketFd) {
                if (!add) {
                    sMisStudents.remove(member);
                }
            }

            @Override
            public void onConnectCallback(String serverIp, int serverPort, String groups) {
                sRoom.joinGroupWithTimeoutCallback(roomId);
            }

            @Override
            public void onResponseCallback(int respCategory, boolean status, String msg, String liveInfo) {
                sRoom.onJoinGroupSuccess();
            }

            @Override
            public void onDisconnectCallback(int errCode, String errMsg) {
            }

            @Override
            public void onExclusionCallback() {
            }

            @Override
            public void onLogCallback(String level, int len, String log, int rawId, String file) {
            }
        });
        sRoom.startClient("relay", 0, "", teacherUid, 1, 0);
    }

    /** Drops every student's socket (the PC went away). */
    public static void dropAll() {
        for (Socket student : sStudents) {
            close(student);
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket student = sServer.accept();
                sStudents.add(student);
                Thread reader = new Thread(() -> serve(student), "TeacherPc-student");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket student) {
        try {
            DataInputStream in = new DataInputStream(student.getInputStream());
            byte[] header = new byte[14];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                int total = h.getInt(0);
                int sequence = h.getInt(5);
                int type = header[9];
                int id = h.getInt(10);
                byte[] body = new byte[total - 14];
                in.readFully(body);
                sLog.add(type + "/" + id + " " + new String(body, StandardCharsets.UTF_8));
                byte[] reply = answer(type, id, sequence);
                if (reply != null) {
                    synchronized (student) {
                        student.getOutputStream().write(reply);
                    }
                }
            }
        } catch (IOException e) {
            // the student went away
        } finally {
            close(student);
        }
    }

    /** The PC's reply to a student's frame, or null. */
    private static byte[] answer(int type, int id, int sequence) {
        if (type == 0 && id == 0) {
            return frame(0, 0, 0, "");
        } else if (type == 1 && id == 1) {
            return frame(1, 1001, sequence, "{\"resultType\":0,\"classId\":\"" + classId + "\"}");
        } else if (type == 4 && id == 1) {
            return frame(4, 1001, sequence, "{\"isPlaying\":" + isPlaying + ",\"openLamp\":" + openLamp
                    + ",\"subjectName\":\"" + subjectName + "\",\"lockWindow\":" + lockWindow
                    + ",\"httpPort\":" + httpPort + ",\"isShutdown\":0}");
        }
        return null;
    }

    private static byte[] frame(int type, int id, int sequence, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(14 + body.length);
        frame.putInt(14 + body.length).put((byte) 2).putInt(sequence).put((byte) type).putInt(id).put(body);
        return frame.array();
    }

    private static void write(Socket student, int type, int id, int sequence, String json) {
        try {
            synchronized (student) {
                OutputStream out = student.getOutputStream();
                out.write(frame(type, id, sequence, json));
                out.flush();
            }
        } catch (IOException e) {
            close(student);
        }
    }

    private static void close(Socket student) {
        sStudents.remove(student);
        try {
            student.close();
        } catch (IOException ignored) {
        }
    }

    private static final Map<String, byte[]> sCast = new ConcurrentHashMap<>();
    private static java.net.DatagramSocket sCastRetry;

    /**
     * The port of the PC's file-cast retry side (UDP): a request of int pairs (file index, chunk
     * index, -1 for the whole file) gets those datagrams of the last castFiles again, sent back to
     * the asking address.
     */
    public static synchronized int castRetryPort() throws IOException {
        if (sCastRetry == null) {
            sCastRetry = new java.net.DatagramSocket(0, InetAddress.getLoopbackAddress());
            Thread retry = new Thread(() -> {
                byte[] buf = new byte[8192];
                while (true) {
                    java.net.DatagramPacket request = new java.net.DatagramPacket(buf, buf.length);
                    try {
                        sCastRetry.receive(request);
                        ByteBuffer pairs = ByteBuffer.wrap(buf, 0, request.getLength());
                        while (pairs.remaining() >= 8) {
                            int file = pairs.getInt();
                            int chunk = pairs.getInt();
                            for (Map.Entry<String, byte[]> d : sCast.entrySet()) {
                                if (d.getKey().equals(file + "/" + chunk) || (chunk == -1 && d.getKey().startsWith(file + "/"))) {
                                    sCastRetry.send(new java.net.DatagramPacket(d.getValue(), d.getValue().length,
                                            request.getSocketAddress()));
                                }
                            }
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "TeacherPc-castRetry");
            retry.setDaemon(true);
            retry.start();
        }
        return sCastRetry.getLocalPort();
    }

    /**
     * Casts files (relative name to bytes) to ip:port (a multicast group or an address) as the
     * courseware push's "udp" type announces it: one datagram per chunk of at most 1024 bytes
     * (file count, file index, chunk count, chunk index, name, bytes). The datagrams numbered in
     * lost (in sending order) are left out, as a lossy network would; the retry side has them.
     */
    public static void castFiles(String ip, int port, Map<String, byte[]> files, int... lost) throws IOException {
        sCast.clear();
        List<byte[]> datagrams = new ArrayList<>();
        int file = 0;
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            byte[] name = f.getKey().getBytes(StandardCharsets.UTF_8);
            int chunks = Math.max(1, (f.getValue().length + 1023) / 1024);
            for (int c = 0; c < chunks; c++) {
                int from = c * 1024;
                int n = Math.min(1024, f.getValue().length - from);
                ByteBuffer d = ByteBuffer.allocate(18 + name.length + n);
                d.putInt(files.size()).putInt(file).putInt(chunks).putInt(c).putShort((short) name.length).put(name)
                        .put(f.getValue(), from, n);
                sCast.put(file + "/" + c, d.array());
                datagrams.add(d.array());
            }
            file++;
        }
        try (java.net.MulticastSocket socket = new java.net.MulticastSocket()) {
            socket.setTimeToLive(1);
            InetAddress to = InetAddress.getByName(ip);
            for (int i = 0; i < datagrams.size(); i++) {
                final int at = i;
                if (java.util.stream.IntStream.of(lost).noneMatch(x -> x == at)) {
                    socket.send(new java.net.DatagramPacket(datagrams.get(i), datagrams.get(i).length, to, port));
                }
            }
        }
    }
}
