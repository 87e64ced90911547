/*
 * Callback with a single no-argument method, onPostilChanged.
 */
package com.renvivex.libpostil.interfaces;

public interface PostilListener {
    void onPostilChanged();
}
