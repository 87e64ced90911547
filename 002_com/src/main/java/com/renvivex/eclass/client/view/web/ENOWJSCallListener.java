package com.renvivex.eclass.client.view.web;

public interface ENOWJSCallListener {
    void onTimeReported(long durationMills);
    void onDurationReported(long durationMills);
    void onMessageReceived(String actionString);
}
