package com.renvivex.libscreencamera.base;

import android.graphics.SurfaceTexture;

import com.renvivex.libscreencamera.models.SurfaceWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the plain stand-in for the screen encoder (the GL copy from the capture into the
 * encoder's surfaces is a device's work): the capture's SurfaceTexture and the output surfaces
 * added to it; no frames are drawn.
 */
public class SurfaceDrawTask {

    public interface ISurfaceListener {
        void onSurfaceReady();

        void onSurfaceSizeChanged(int width, int height);
    }

    private final int width;
    private final int height;
    private final List<SurfaceWrapper> surfaces = new CopyOnWriteArrayList<>();
    private SurfaceTexture surfaceTexture;
    private ISurfaceListener taskListener;

    public SurfaceDrawTask(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null && width > 0) {
            surfaceTexture = new SurfaceTexture(0);
            surfaceTexture.setDefaultBufferSize(width, height);
        }
        return surfaceTexture;
    }

    public void setBufferSize(int width, int height) {
        getSurfaceTexture().setDefaultBufferSize(width, height);
        if (taskListener != null) {
            taskListener.onSurfaceSizeChanged(width, height);
        }
    }

    public void setTaskListener(ISurfaceListener listener) {
        taskListener = listener;
    }

    public void addSurface(SurfaceWrapper surface) {
        surfaces.add(surface);
        if (surface.getListener() != null) {
            surface.getListener().onSurfaceReady();
        }
    }

    public void addSurfaceSync(SurfaceWrapper surface) {
        addSurface(surface);
    }

    public void removeSurface(SurfaceWrapper surface) {
        surfaces.remove(surface);
    }

    public synchronized void release() {
        surfaces.clear();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
