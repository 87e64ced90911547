/*
 * Bundles one output surface with its rotation, enabled flag and draw-task listener, so a draw
 * task can handle them as a single unit.
 */
package com.renvivex.libscreencamera.models;

import android.view.Surface;

import com.renvivex.libscreencamera.base.SurfaceDrawTask;

public class SurfaceWrapper {

    private Surface surface;

    private int rotation;

    private boolean enabled;

    private SurfaceDrawTask.ISurfaceListener listener;

    public SurfaceDrawTask.ISurfaceListener getListener() {
        return listener;
    }

    public void setListener(SurfaceDrawTask.ISurfaceListener listener) {
        this.listener = listener;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Replacing the surface releases the one held before, so the wrapper owns whatever surface it
     * holds; a null argument releases the old surface and leaves none.
     */
    public void setSurface(Surface surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = surface;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
