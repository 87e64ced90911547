package com.renvivex.eclass.client.screenbroadcast.source;

import com.renvivex.eclass.client.screenbroadcast.common.DebugInfo;
import com.renvivex.eclass.client.screenbroadcast.common.NalUnitQueue;
import com.renvivex.eclass.client.screenbroadcast.h264.NalAnnexBTrack;
import com.renvivex.eclass.client.screenbroadcast.h264.NalUnit;
import com.renvivex.log.loglib.FLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Receives the teacher's screen as an H.264 Annex-B byte stream in UDP datagrams on the multicast
 * group ip:port (a unicast address is read as well), splits it into NAL units and queues them for
 * the decoder.
 */
public class MulticastSource extends MediaSource {

    private static final String TAG = "MulticastSource";
    private final String ip;
    private final int port;
    private volatile MulticastSocket socket;
    private Thread thread;

    public MulticastSource(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void start() {
        DebugInfo.getInstance().multicastIp = ip;
        DebugInfo.getInstance().multicastPort = String.valueOf(port);
        thread = new Thread(this::receive, TAG);
        thread.start();
    }

    private void receive() {
        NalAnnexBTrack track = new NalAnnexBTrack();
        NalUnitQueue queue = NalUnitQueue.getInstance();
        byte[] buffer = new byte[64 * 1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try (MulticastSocket s = new MulticastSocket(port)) {
            socket = s;
            InetAddress group = InetAddress.getByName(ip);
            if (group.isMulticastAddress()) {
                s.joinGroup(group);
            }
            while (!Thread.currentThread().isInterrupted()) {
                s.receive(packet);
                DebugInfo.getInstance().updateReceiveLength(packet.getLength());
                for (int i = 0; i < packet.getLength(); i++) {
                    NalUnit unit = track.feedByte(buffer[i]);
                    if (unit != null) {
                        queue.enqueue(unit);
                    }
                }
            }
        } catch (IOException e) {
            if (socket != null && !socket.isClosed()) {
                FLog.error(TAG, "receive error: " + e);
            }
        }
    }

    @Override
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        MulticastSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }
}
