/*
 * Captures the screen through a MediaProjection and passes the encoded video stream to an
 * IDataEncodeListener. Public calls post messages to a private handler thread, and all recorder
 * creation, resizing and teardown happen there. A message with code 291 creates or resizes the
 * recorder, and one with code 292 destroys it. A configuration-change receiver is registered while
 * recording runs and rotates the capture when the screen width changes. Encoder callbacks set the
 * hasOutput flag and forward codec config, frames and errors to the listener.
 */
package com.renvivex.eclass.client.controller.mirror;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.EncoderHelper;
import com.renvivex.libscreencamera.base.SurfaceDrawTask;
import com.renvivex.libscreencamera.interfaces.OnEncodeObserver;
import com.renvivex.libscreencamera.recorders.ScreenRecorder;
import com.renvivex.log.loglib.FLog;

public class MirrorController implements EncoderHelper.IEncoderStartListener, SurfaceDrawTask.ISurfaceListener, OnEncodeObserver {
    private static final String TAG = MirrorController.class.getSimpleName();
    private boolean running;
    private Context context;
    private MediaProjection mediaProjection;
    private ScreenRecorder screenRecorder;
    private IDataEncodeListener dataListener;
    private HandlerThread handlerThread;
    private Handler handler;
    private boolean hasOutput;

    /**
     * Holds the screen width last seen by the receiver, not an orientation constant; it starts at
     * 0.
     */
    private int lastOrientation;

    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A change in screen width is taken as a rotation. Because lastOrientation starts at
            // 0, the first configuration change while running always triggers an update.
            if (running && lastOrientation != SystemUtil.getScreenWidth()) {
                updateOrientation(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight());
                lastOrientation = SystemUtil.getScreenWidth();
            }
        }
    };

    public MirrorController(Context context, Intent screenDataIntent) {
        this.context = context;
        MediaProjectionManager mpManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Turns the screen-capture permission result intent into a projection, treating it as
        // already granted with RESULT_OK.
        mediaProjection = mpManager.getMediaProjection(Activity.RESULT_OK, screenDataIntent);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        FLog.info(TAG, "MSG_START");
                        int width = msg.arg1;
                        int height = msg.arg2;
                        // The first start builds a recorder for the requested size and only starts
                        // capture if building succeeded; a later start with a live recorder just
                        // resizes it.
                        if (screenRecorder == null) {
                            initScreenRecorder(width, height);
                            if (screenRecorder != null) {
                                screenRecorder.startCapture();
                            }
                        } else {
                            resizeRecorder(width, height);
                        }
                        break;
                    case 292:
                        FLog.info(TAG, "MSG_STOP");
                        // Destroying the recorder is the only teardown when one exists; the
                        // projection is stopped directly only when no recorder was ever created.
                        if (screenRecorder != null) {
                            screenRecorder.destroy();
                            screenRecorder = null;
                        } else if (mediaProjection != null) {
                            mediaProjection.stop();
                            mediaProjection = null;
                        }
                        // The obj is a Boolean, and true also ends the handler thread, after which
                        // this controller can no longer process messages.
                        if (msg.obj != null && (boolean) msg.obj) {
                            handlerThread.quit();
                        }
                        break;
                }
            }
        };
    }

    private void initScreenRecorder(int tarWidth, int tarHeight) {
        try {
            FLog.info(TAG, "initScreenRecorder: " + tarWidth + ", " + tarHeight);
            // Captures at the full screen size and encodes at the target size; if codec setup
            // throws, screenRecorder stays null.
            screenRecorder = new ScreenRecorder(mediaProjection, SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight(), tarWidth, tarHeight);
            screenRecorder.setObserver(this);
            screenRecorder.setSurfaceListener(this);
            screenRecorder.setStartListener(this);
        } catch (MediaCodecInitException e) {
            e.printStackTrace();
        }
    }

    public void resizeRecorder(int tarWidth, int tarHeight) {
        if (screenRecorder == null) {
            return;
        }
        // Applies the new target size and restarts the encoder, then marks that no frame has come
        // out at the new size yet.
        screenRecorder.updateSize(tarWidth, tarHeight);
        screenRecorder.restart();
        hasOutput = false;
    }

    public void setDataEncodeListener(IDataEncodeListener encodeListener) {
        this.dataListener = encodeListener;
    }


    @Override
    public void onSurfaceReady() {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onEncoderStart() {
        if (hasOutput) {
        }
    }

    @Override
    public void onEncodedData(byte[] data, int length) {
        hasOutput = true;
        if (dataListener != null) {
            dataListener.onDataEncoded(data, length);
        }
    }

    @Override
    public void onEncodedConfig(byte[] data, int configLength) {
        // Codec config is forwarded only while a recorder exists.
        if (dataListener != null && screenRecorder != null) {
            dataListener.onDataReady(data, configLength);
        }
    }

    @Override
    public void onError(int errCode, String errDesc) {
        FLog.info(TAG, "onError: " + errCode);
        if (dataListener != null) {
            dataListener.onError(errCode, errDesc);
        }
    }

    public void startRecording(int width, int height) {
        // Repeated starts are ignored while running, so the receiver is registered at most once
        // per run.
        if (running) {
            return;
        }
        running = true;
        context.registerReceiver(orientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        Message msg = handler.obtainMessage(291, width, height);
        handler.sendMessage(msg);
    }

    public void stopRecording() {
        stopRecorder(false);
    }

    private void stopRecorder(boolean quit) {
        // The receiver is unregistered only when running, which matches the one registration in
        // startRecording; Android throws if an unregistered receiver is removed.
        if (running) {
            context.unregisterReceiver(orientationReceiver);
        }
        running = false;
        // Removes queued start and stop messages so that a pending start cannot recreate the
        // recorder after this stop.
        handler.removeMessages(291);
        handler.removeMessages(292);
        Message message = handler.obtainMessage(292);
        message.obj = quit;
        handler.sendMessage(message);
    }

    /**
     * Called from the receiver on the main thread rather than through the handler; it does nothing
     * before the recorder exists.
     */
    private void updateOrientation(int width, int height) {
        if (screenRecorder != null) {
            screenRecorder.changeRotation(width, height);
            hasOutput = false;
        }
    }

    public interface IDataEncodeListener {

        void onDataReady(byte[] data, int configLength);

        void onError(int errCode, String errInfo);

        void onDataEncoded(byte[] data, int length);
    }
}
