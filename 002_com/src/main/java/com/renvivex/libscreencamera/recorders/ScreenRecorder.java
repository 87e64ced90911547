/*
 * Mirrors the screen from a MediaProjection into a virtual display that renders into a Surface
 * over the draw task's SurfaceTexture, and the draw task passes frames on to a video encoder. The
 * constructor starts a handler thread and builds the encoder and the draw task. start() creates
 * the virtual display and registers a SurfaceWrapper with the draw task before starting the
 * encoder. changeRotation() detaches and disables that output and resets the encoder at a new
 * size, and resume() reattaches the display at the encoder's current size. destroy() quits the
 * handler thread and stops the projection.
 */
package com.renvivex.libscreencamera.recorders;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.VideoStreamRecorder;
import com.renvivex.libscreencamera.models.Size;
import com.renvivex.libscreencamera.models.SurfaceWrapper;
import com.renvivex.libscreencamera.utils.LogUtil;

import java.util.HashMap;

public class ScreenRecorder extends VideoStreamRecorder {

    private static final String tag = "com.renvivex.libscreencamera." + ScreenRecorder.class.getSimpleName();
    /**
     * Its looper backs the handler given to the virtual display; it is started in the constructor
     * and quit in destroy().
     */
    private HandlerThread handlerThread = new HandlerThread(tag);
    private Handler handler;
    private SurfaceWrapper surfaceWrapper;

    private VirtualDisplay virtualDisplay;
    private Surface surface;

    private MediaProjection mediaProjection;

    public ScreenRecorder(MediaProjection mediaProjection, int width, int height, int encodeWidth, int encodeHeight)
            throws MediaCodecInitException {
        // When no size limit is given, 1080 is used.
        this(mediaProjection, width, height, encodeWidth, encodeHeight, 1080);
    }

    public ScreenRecorder(MediaProjection mediaProjection, int width, int height, int encodeWidth, int encodeHeight, int sizeLimit)
            throws MediaCodecInitException {
        this(mediaProjection, width, height, encodeWidth, encodeHeight, sizeLimit, null);
    }

    public ScreenRecorder(MediaProjection mediaProjection, int width, int height, int encodeWidth, int encodeHeight,
                          int sizeLimit, HashMap<String, Integer> bitRateConfig) throws MediaCodecInitException {
        LogUtil.dispatchLog(tag, "init ScreenRecorder: " + encodeWidth + ", " + encodeHeight);
        this.mediaProjection = mediaProjection;
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // The encoder is built from the capture size and the encode size; a null result aborts
        // construction with MediaCodecInitException before any draw task exists.
        encoder = buildEncoder(new Size(width, height), new Size(encodeWidth, encodeHeight), sizeLimit, bitRateConfig);
        if (encoder == null) {
            throw new MediaCodecInitException();
        }
        // The draw task owns the SurfaceTexture at the capture size, and this recorder registers
        // as its task listener.
        drawTask = createDrawTask(width, height);
        drawTask.setTaskListener(this);
    }

    @Override
    public void start() {
        // A zero width means the draw task has no usable buffer, so only error 8 is reported and
        // neither the display nor the encoder is started; super.start() still runs.
        if (drawTask.getWidth() != 0) {
            try {
                // The virtual display draws into a Surface wrapping the draw task's
                // SurfaceTexture; any failure here destroys the recorder and reports error 7
                // without reaching super.start().
                surface = new Surface(drawTask.getSurfaceTexture());
                createVirtualDisplay(surface, drawTask.getWidth(), drawTask.getHeight());
            } catch (Exception e) {
                destroy();
                notifyError(7, "create virtual display error: " + e);
                return;
            }

            // The wrapper starts with rotation 0 and enabled, and is kept so that changeRotation()
            // and resume() can disable it and add it again.
            surfaceWrapper = new SurfaceWrapper();
            surfaceWrapper.setListener(encoder.getSurfaceListener());
            surfaceWrapper.setRotation(0);
            surfaceWrapper.setEnabled(true);
            surfaceWrapper.setListener(this);
            drawTask.addSurface(surfaceWrapper);
            startEncoder();
        } else {
            notifyError(8, "surface width is 0");
        }
        super.start();
    }

    /**
     * The display is detached first so it no longer draws into the surface about to be released,
     * and the wrapper is disabled before the encoder is resized and reset; resume() is what
     * reattaches the display and the wrapper at the new size.
     */
    public void changeRotation(int encodeWidth, int encodeHeight) {
        LogUtil.dispatchLog(tag, "change rotation: " + encodeWidth + ", " + encodeHeight);
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        if (surfaceWrapper != null) {
            surfaceWrapper.setEnabled(false);
        }
        encoder.setSize(new Size(encodeWidth, encodeHeight));
        restart();
    }

    /**
     * Takes the wrapper out of the draw task and resets the encoder; the wrapper object itself is
     * kept for resume().
     */
    public void restart() {
        drawTask.removeSurface(surfaceWrapper);
        encoder.reset();
    }

    @Override
    public void stop() {
        // The base stop runs first, then the capture surface is released and the virtual display
        // is released and cleared.
        super.stop();
        if (surface != null) {
            surface.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Runs only when the display, the draw task, its SurfaceTexture and the wrapper all exist,
     * which holds after a successful start() and before destroy(). It resizes the display and the
     * texture buffer to the encoder's current size, builds a fresh Surface because
     * changeRotation() released the old one, and re-adds the wrapper synchronously before
     * announcing the size.
     */
    @Override
    public synchronized void resume() {
        if (virtualDisplay != null && drawTask != null && drawTask.getSurfaceTexture() != null && surfaceWrapper != null) {
            virtualDisplay.resize(encoder.getSize().width, encoder.getSize().height, 1);
            drawTask.setBufferSize(encoder.getSize().width, encoder.getSize().height);
            surface = new Surface(drawTask.getSurfaceTexture());
            virtualDisplay.setSurface(surface);
            surfaceWrapper.setListener(encoder.getSurfaceListener());
            surfaceWrapper.setEnabled(true);
            drawTask.addSurfaceSync(surfaceWrapper);
            notifyEncoderSize();
        }
    }

    private void createVirtualDisplay(Surface surface, int width, int height) throws Exception {
        LogUtil.dispatchLog(tag, "setupVirtualDisplay: " + width + ", " + height);
        // The display uses density 1 and the auto-mirror flag, passes no display callback, and
        // reports on this recorder's handler thread.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                tag,
                width,
                height,
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface,
                null,
                handler);
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * The base destroy runs first, then the handler thread is quit and the projection stopped and
     * cleared; dropping the wrapper turns any later resume() into a no-op.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();
        handlerThread.quit();
        stopProjection();
        surfaceWrapper = null;
    }
}
