package com.renvivex.libscreencamera.base;

import com.renvivex.libscreencamera.interfaces.OnEncodeObserver;
import com.renvivex.libscreencamera.models.Size;

import java.util.HashMap;

/**
 * Part of the plain stand-in for the screen encoder (screen capture and the hardware H.264 encoder
 * are a device): the recorders' common steps, which start and stop the capture and the encoder
 * and report the encoder's start, size and errors to the listeners; no frames are encoded.
 */
public abstract class VideoStreamRecorder implements SurfaceDrawTask.ISurfaceListener {

    protected EncoderHelper encoder;
    protected SurfaceDrawTask drawTask;
    private OnEncodeObserver observer;
    private SurfaceDrawTask.ISurfaceListener surfaceListener;
    private EncoderHelper.IEncoderStartListener startListener;
    private boolean running;

    public void setObserver(OnEncodeObserver observer) {
        this.observer = observer;
    }

    public void setSurfaceListener(SurfaceDrawTask.ISurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public void setStartListener(EncoderHelper.IEncoderStartListener listener) {
        this.startListener = listener;
    }

    protected EncoderHelper buildEncoder(Size captureSize, Size encodeSize, int sizeLimit, HashMap<String, Integer> bitRateConfig) {
        if (encodeSize.width <= 0 || encodeSize.height <= 0) {
            return null;
        }
        return new EncoderHelper(encodeSize, sizeLimit, bitRateConfig);
    }

    protected SurfaceDrawTask createDrawTask(int width, int height) {
        return new SurfaceDrawTask(width, height);
    }

    public void startCapture() {
        start();
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    protected void startEncoder() {
        encoder.start();
        if (startListener != null) {
            startListener.onEncoderStart();
        }
        notifyEncoderSize();
    }

    protected void notifyEncoderSize() {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(encoder.getSize().width, encoder.getSize().height);
        }
    }

    protected void notifyError(int code, String msg) {
        if (observer != null) {
            observer.onError(code, msg);
        }
    }

    public void updateSize(int width, int height) {
        encoder.setSize(new Size(width, height));
    }

    public synchronized void resume() {
    }

    public void stop() {
        running = false;
        if (encoder != null) {
            encoder.reset();
        }
    }

    public void release() {
        stop();
        if (encoder != null) {
            encoder.release();
        }
    }

    public synchronized void destroy() {
        release();
        if (drawTask != null) {
            drawTask.release();
        }
    }

    @Override
    public void onSurfaceReady() {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady();
        }
        resume();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(width, height);
        }
    }
}
