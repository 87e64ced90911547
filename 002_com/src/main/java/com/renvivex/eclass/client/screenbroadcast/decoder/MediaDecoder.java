/*
 * Base type for decoder threads that a caller asks to stop through requestStop.
 */
package com.renvivex.eclass.client.screenbroadcast.decoder;

public abstract class MediaDecoder  extends Thread {

    public abstract void requestStop();

}
