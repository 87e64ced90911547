package com.renvivex.fridayreport.util.http;

import java.util.Map;

/** A server's answer: status, body and headers. */
public class NetworkResponse {
    private final int statusCode;
    private final byte[] data;
    private final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
