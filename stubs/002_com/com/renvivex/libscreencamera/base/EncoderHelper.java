package com.renvivex.libscreencamera.base;

import com.renvivex.libscreencamera.models.Size;

import java.util.HashMap;

/**
 * Part of the plain stand-in for the screen encoder (the hardware H.264 encoder is a device): it
 * keeps the encode size, fitted into the size limit on its longer side, and whether it runs; it
 * encodes nothing.
 */
public class EncoderHelper {

    public interface IEncoderStartListener {
        void onEncoderStart();
    }

    private final int sizeLimit;
    private final HashMap<String, Integer> bitRateConfig;
    private Size size;
    private boolean running;
    private final SurfaceDrawTask.ISurfaceListener surfaceListener = new SurfaceDrawTask.ISurfaceListener() {
        @Override
        public void onSurfaceReady() {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            setSize(new Size(width, height));
        }
    };

    public EncoderHelper(Size encodeSize, int sizeLimit, HashMap<String, Integer> bitRateConfig) {
        this.sizeLimit = sizeLimit;
        this.bitRateConfig = bitRateConfig;
        setSize(encodeSize);
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        int longer = Math.max(size.width, size.height);
        if (sizeLimit > 0 && longer > sizeLimit) {
            float scale = sizeLimit / (float) longer;
            size = new Size((int) (size.width * scale) / 16 * 16, (int) (size.height * scale) / 16 * 16);
        }
        this.size = size;
    }

    public SurfaceDrawTask.ISurfaceListener getSurfaceListener() {
        return surfaceListener;
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void reset() {
        running = false;
    }

    public void release() {
        running = false;
    }
}
