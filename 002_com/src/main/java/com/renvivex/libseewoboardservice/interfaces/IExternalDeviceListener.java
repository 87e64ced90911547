/*
 * Callback pair signalling that an external device connected or disconnected.
 */
package com.renvivex.libseewoboardservice.interfaces;

/**
 * 外接设备监听
 */
public interface IExternalDeviceListener {
    void onConnected();

    void onDisconnected();
}
