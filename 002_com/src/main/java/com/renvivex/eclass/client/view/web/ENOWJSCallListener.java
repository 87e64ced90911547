/*
 * Callbacks for time, duration and raw message data reported from script.
 */
package com.renvivex.eclass.client.view.web;

public interface ENOWJSCallListener {
    void onTimeReported(long timeStamp);
    void onDurationReported(long duration);
    void onMessageReceived(String data);
}
