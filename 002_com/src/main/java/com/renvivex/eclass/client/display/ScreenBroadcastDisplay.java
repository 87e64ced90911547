/*
 * Plays a screen broadcast received by multicast, decoding H.264 onto a TextureView, and shows a
 * tip when data stops arriving. createView creates the Renderer and the no-data watchdog.
 * handleIntent reads ip and port and, on its first call, attaches the surface listener and the tip
 * button. When the surface becomes available, playback and the watchdog start; when the surface is
 * destroyed, the renderer stops. The watchdog compares DebugInfo's receive timestamp with
 * lastPosition to decide whether frames are still arriving.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.screenbroadcast.Renderer;
import com.renvivex.eclass.client.screenbroadcast.common.DebugInfo;
import com.renvivex.eclass.client.screenbroadcast.common.PlayerView;
import com.renvivex.eclass.client.screenbroadcast.decoder.H264Decoder;
import com.renvivex.eclass.client.screenbroadcast.source.MulticastSource;
import com.renvivex.log.loglib.FLog;

import java.lang.ref.WeakReference;

public class ScreenBroadcastDisplay extends BaseInteractModuleDisplay implements TextureView.SurfaceTextureListener {

    /**
     * Set to 0 when the "port" extra is empty; a non-numeric value makes Integer.valueOf throw.
     */
    private int port;
    private String ip;
    private Renderer renderer;
    /**
     * The last receive timestamp the watchdog saw; only DetectNoDataHandler writes it.
     */
    private long lastPosition;
    private View tipsView;
    private DetectNoDataHandler noDataHandler;
    private View rootView;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public View createView() {
        renderer = new Renderer();
        noDataHandler = new DetectNoDataHandler(this);
        // Only the exit action is registered, and it closes the display.
        registerActions(this::handleAction, "ScreenBroadcastLogic_exit");
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_screen_broadcast, null);
        return rootView;
    }

    private void handleAction(Action action, Object[] args) {
        if (action.equals("ScreenBroadcastLogic_exit")) {
            finish();
        }
    }

    /**
     * Holds the display weakly, so pending delayed messages do not keep the display alive.
     */
    private static class DetectNoDataHandler extends Handler {

        private WeakReference<ScreenBroadcastDisplay> displayRef;
        private boolean stopped;
        private int retryCount;

        private DetectNoDataHandler(ScreenBroadcastDisplay display) {
            displayRef = new WeakReference<>(display);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenBroadcastDisplay display = displayRef.get();
            // Once stopped is true, no more messages are scheduled, so the tip is shown at most
            // once per handler.
            if (display != null && !stopped) {
                long currentPosition = DebugInfo.getInstance().receiveTimestamp;
                // An unchanged timestamp is rechecked every 200 ms; for example, if the first
                // check after 3000 ms is unchanged, checks at +200 through +1000 follow, and the
                // fifth retry shows the tip.
                if (currentPosition == display.lastPosition) {
                    if (retryCount < 5) {
                        sendEmptyMessageDelayed(0, 200);
                        retryCount++;
                    } else {
                        display.showTips();
                        stopped = true;
                    }
                } else {
                    // If new data has arrived, the timestamp is recorded and checked again in 3000
                    // ms.
                    display.lastPosition = currentPosition;
                    sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        FLog.info("ScreenBroadcastService", "ScreenBroadcastService onStartCommand");
        ip = intent.getStringExtra("ip");
        String portStr = intent.getStringExtra("port");
        port = TextUtils.isEmpty(portStr) ? 0 : Integer.valueOf(portStr);
        // tipsView == null marks the one-time view wiring; later intents only update ip and port.
        if (tipsView == null) {
            PlayerView playerView = (PlayerView) rootView.findViewById(R.id.player_view);
            playerView.getTextureView().setSurfaceTextureListener(this);
            tipsView = rootView.findViewById(R.id.linearLayoutTips);
            rootView.findViewById(R.id.btnOK).setOnClickListener(this::hideTips);
        }
    }

    private void hideTips(View v) {
        tipsView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // Removing pending messages ends the watchdog loop; the renderer itself stops only in
        // onSurfaceTextureDestroyed.
        noDataHandler.removeMessages(0);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void showTips() {
        // 显示tips视图
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The listener is attached in handleIntent after ip and port are read, so both are already
        // set here.
        renderer.start(new MulticastSource(this.ip, port), new H264Decoder(new Surface(surface)));
        // The first watchdog check runs 3000 ms after playback starts.
        noDataHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderer.stop();
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
