package com.renvivex.libscreencamera;

/**
 * Part of the plain stand-in for the screen encoder (screen capture and the hardware H.264 encoder
 * are a device): the encoder could not be set up.
 */
public class MediaCodecInitException extends Exception {
    public MediaCodecInitException() {
        super("media codec init failed");
    }
}
