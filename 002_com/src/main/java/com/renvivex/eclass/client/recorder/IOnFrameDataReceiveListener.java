/*
 * Declares no methods. Recorder takes an instance through setOnFrameDataReceiveListener.
 */
package com.renvivex.eclass.client.recorder;

public interface IOnFrameDataReceiveListener {
}
