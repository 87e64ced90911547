package com.renvivex.eclass.client.camera2.callback;

/**
 * The answers of a camera session: the picture taken (JPEG bytes and the size it is shown at), a
 * change of the preview's size, and the auto-focus state.
 */
public interface RequestCallback {

    void onDataBack(byte[] data, int width, int height);

    void onViewChange(int width, int height);

    void onAFStateChanged(int state);
}
