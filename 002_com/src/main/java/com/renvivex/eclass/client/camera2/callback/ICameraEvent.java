package com.renvivex.eclass.client.camera2.callback;

/**
 * What the camera manager tells the camera view: the shutter may be used again, or a picture
 * that came after its preview was closed was dropped.
 */
public interface ICameraEvent {

    void resetTakeButton();

    void onPhotoDiscarded();
}
