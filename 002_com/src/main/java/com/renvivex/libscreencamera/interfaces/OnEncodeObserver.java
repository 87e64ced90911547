/*
 * Callback contract for receiving encoded media data, codec configuration and encoder errors.
 */
package com.renvivex.libscreencamera.interfaces;

public interface OnEncodeObserver {

    void onEncodedData(byte[] data, int type);

    void onEncodedConfig(byte[] config, int type);

    void onError(int code, String msg);

}
