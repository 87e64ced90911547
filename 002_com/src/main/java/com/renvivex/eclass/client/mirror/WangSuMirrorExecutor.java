/*
 * Pushes the device screen to a server-allocated RTMP channel as an H.264 stream. setup wires this
 * object as listener on the MirrorController, RtmpHelper and Recorder, then either requests a new
 * channel or re-activates the one kept from an earlier session, and a successful answer
 * initializes RtmpHelper with the push URL. startMirror must run before the RTMP connection comes
 * up, since onConnected ignores the connection while stopped is true. After onConnected, the first
 * encoder output (SPS/PPS) is pushed once, then frames are dropped until the first key frame,
 * after which every frame is pushed. stop resets these flags and asks the server to inactivate the
 * channel.
 */
package com.renvivex.eclass.client.mirror;

import android.content.Intent;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.controller.mirror.MirrorController;
import com.renvivex.eclass.client.helper.RtmpHelper;
import com.renvivex.eclass.client.model.http.RtmpUrlResponse;
import com.renvivex.eclass.client.recorder.IOnFrameDataReceiveListener;
import com.renvivex.eclass.client.recorder.Recorder;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.log.loglib.FLog;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.webrtc.IceCandidate;

/**
 * Mirror executor that pushes the encoded screen stream to an RTMP channel.
 */
public class WangSuMirrorExecutor implements MirrorController.IDataEncodeListener, RtmpHelper.IOnConntionListener, IMirrorExecutor, IOnFrameDataReceiveListener {

    private static final String TAG = "WangSuMirrorExecutor";
    /**
     * Posting here allocates a new channel; "/activate/" plus a channel name appended to it
     * re-activates an existing one.
     */
    private static final String URL_GET_RTMP_ADDRESS = EClassModule.teachingHost() + "/api/teaching/v1/stream/channels";
    private static final String URL_BASE = EClassModule.teachingHost() + "/api/teaching/v1/stream/channels/";
    private static final String URL_INACTIVE = URL_BASE + "inactivate/";

    private static final String ERROR_MSG_CHANNEL = "get channel failed";

    /**
     * Set once SPS/PPS have been pushed for the current connection; onDataReady drops every frame
     * until it is true.
     */
    private boolean spsPpsSent;
    /**
     * Set by the first IDR frame pushed after SPS/PPS; until then non-key frames are dropped so
     * the stream starts on a decodable frame.
     */
    private boolean keyFrameSent;
    /**
     * True only between onConnected and stop or a connection error; both encoder callbacks drop
     * data while it is false.
     */
    private boolean mirroring;

    private MirrorController controller;
    private RtmpHelper rtmpHelper = new RtmpHelper();
    private IMirrorListener listener;
    /**
     * Playback URL reported back in start-mirror responses; stays null if no channel has yet
     * supplied a matching entry.
     */
    private String pullUrl;
    /**
     * Kept after stop, so the next setup re-activates this channel instead of allocating another.
     */
    private String channelName;
    private int requestId;

    private String pushUrl;
    /**
     * Starts true, so stop is a no-op and onConnected is ignored until startMirror has run.
     */
    private boolean stopped = true;
    private Recorder recorder = Recorder.getInstance();

    @Override
    public void setup (Intent mediaIntent, String streamName) {
        FLog.debug(TAG, "setup");
        controller = new MirrorController(EClassModule.getContext(), mediaIntent);
        controller.setDataEncodeListener(this);
        rtmpHelper.setOnConntionListener(this);
        recorder.setOnFrameDataReceiveListener(this);

        // First session allocates a channel; later sessions reuse the name and the pushUrl saved
        // by requestChannel.
        if (channelName == null) {
            requestChannel();
        } else {
            activateChannel(channelName);
        }
    }

    @Override
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void setRemoteAnswer(String remoteAnswer) {

    }

    @Override
    public void addIceCandidate(IceCandidate candidate) {

    }

    @Override
    public void startMirror(int width, int height) {
        // Cleared before recording starts so that an RTMP connection completing afterwards is
        // accepted by onConnected.
        stopped = false;
        if (controller != null) {
            FLog.debug(TAG, "startMirror: " + width + ", " + height);
            int maxWidth = 1152;
            controller.startRecording(maxWidth, 720);
        }
    }

    @Override
    public void changeResolution(int width, int height) {
        if (controller != null) {
            int limit = 1152;
            if (width > limit) {
                height = limit * height / width;
                width = limit;
            }
            FLog.debug(TAG, "changeResolution: " + width + ", " + height);
        }
    }

    @Override
    public void setMirrorListener(IMirrorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCapturing() {
        return !stopped;
    }

    @Override
    public void stop() {
        // Guards against double teardown, since stop is reached from connection callbacks and HTTP
        // failure paths as well as from callers.
        if (stopped) {
            return;
        }
        keyFrameSent = false;
        spsPpsSent = false;
        mirroring = false;
        stopped = true;
        FLog.info(TAG, "stop");
        if (controller != null) {
            controller.stopRecording();
        }
        if (listener != null) {
            listener.onConnectionClosed();
        }
        recorder.stop();

        rtmpHelper.stop();
        // channelName is not cleared here, which lets setup re-activate the same channel later.
        HttpUtil.doPost(URL_INACTIVE+ channelName,null,  new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.debug(TAG, "inactive channel fail: " + channelName);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FLog.debug(TAG, "inactive channel success: " + channelName);
            }
        });
    }


    @Override
    public void onDataReady(byte[] data, int length) {
        if (!mirroring || !spsPpsSent) {
            return;
        }
        // Assumes an Annex-B frame with a 4-byte start code, so byte 4 is the NAL header; its low
        // five bits equal to 5 mark an IDR slice in H.264.
        boolean isKeyFrame = (data[4] & 0x1F) == 0x05;
        if (!keyFrameSent) {
            if (isKeyFrame) {
                keyFrameSent = true;
            } else {
                return;
            }
        }
        rtmpHelper.pushVideoData(data, length, isKeyFrame);
    }

    @Override
    public void onDataEncoded(byte[] data, int length) {
        // Only the first configuration buffer after each connection is used; onConnected clears
        // spsPpsSent so it is sent again on reconnect.
        if (!mirroring || spsPpsSent) {
            return;
        }
        spsPpsSent = true;
        // find the start code separating SPS from PPS
        int spsEnd = 4;
        while (spsEnd < length - 4) {
            if (data[spsEnd] == 0x00 && data[spsEnd + 1] == 0x00 && data[spsEnd + 2] == 0x00 && data[spsEnd + 3] == 0x01) {
                break;
            }
            ++spsEnd;
        }
        byte[] sps = new byte[spsEnd];
        byte[] pps = new byte[length - spsEnd];
        System.arraycopy(data, 0, sps, 0, sps.length);
        System.arraycopy(data, spsEnd, pps, 0, pps.length);
        FLog.debug(TAG, "sps, pps: " + Arrays.toString(sps) + ", " + Arrays.toString(pps));
        rtmpHelper.pushSPSPPS(sps, sps.length, pps, pps.length);
    }

    private void requestChannel() {
        HttpUtil.doPost(URL_GET_RTMP_ADDRESS, null, new Callback() {
            // On network failure the mirror is torn down and the controller is told with code
            // -103; stop returns early if startMirror has not yet run.
            @Override
            public void onFailure(Call call, IOException e) {
                stop();
                CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(-103, ERROR_MSG_CHANNEL, requestId, pullUrl));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                FLog.debug(TAG, "onResponse: " + body);
                RtmpUrlResponse mResponse = GsonUtils.fromJson(body, RtmpUrlResponse.class);
                // A body that does not parse, or has no data, is handled like a network failure.
                if (mResponse == null || mResponse.getData() == null) {
                    stop();
                    CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(-103, ERROR_MSG_CHANNEL, requestId, pullUrl));
                    return;
                }

                // Picks the RTMP entry with rate 4; if several match, the last one wins, and if
                // none match pullUrl keeps its previous value.
                for (RtmpUrlResponse.DataBean.PullUrlListBean bl : mResponse.getData().getPullUrlList()) {
                    if (bl.getProtocol().equals("RTMP") && bl.getRate() == 4) {
                        pullUrl = bl.getUrl();
                    }
                }

                channelName = mResponse.getData().getChannelName();
                pushUrl = mResponse.getData().getRtmpPushUrl();
                rtmpHelper.init(pushUrl);
            }
        });
    }

    private void activateChannel(String channelName) {
        HttpUtil.doPost(URL_GET_RTMP_ADDRESS + "/activate/" + channelName , null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.debug(TAG, "active channel error: " + channelName);
                stop();
                CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(-103, ERROR_MSG_CHANNEL, requestId, pullUrl));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reuses the pushUrl saved by requestChannel. OkHttp calls onResponse for any HTTP
                // status, so any status reaching here starts the RTMP client.
                rtmpHelper.init(pushUrl);
            }
        });
    }

    @Override
    public void onRtmpReady() {
    }

    @Override
    public void onConnected() {
        // A connection finishing after stop must not report success or re-enable pushing.
        if (stopped) {
            return;
        }
        // Success is reported only once the RTMP link is up, carrying the pull URL chosen in
        // requestChannel.
        CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(1, "Success", requestId, pullUrl));
        spsPpsSent = false;
        mirroring = true;
        if (listener != null) {
            listener.onConnect();
        }
    }

    @Override
    public void onConnectionLost() {
        if (listener != null) {
            listener.onConnectionClosed();
        }
        stop();
    }

    @Override
    public void onConnectionError(String message) {
        // Cleared before the listener calls so encoder output arriving meanwhile is dropped.
        mirroring = false;
        if (listener != null) {
            listener.onError();
        }
        if (listener != null) {
            listener.onConnectionClosed();
        }
        stop();
    }

    @Override
    public void onError(int errorCode, String description) {

    }
}
