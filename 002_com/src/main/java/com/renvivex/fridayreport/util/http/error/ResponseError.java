package com.renvivex.fridayreport.util.http.error;

import com.renvivex.fridayreport.util.http.NetworkResponse;

/** A request that failed: no answer, or an answer other than 2xx (then networkResponse holds it). */
public class ResponseError extends Exception {

    public final NetworkResponse networkResponse;

    public ResponseError(String message) {
        super(message);
        networkResponse = null;
    }

    public ResponseError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public ResponseError(NetworkResponse response) {
        super("HTTP " + response.getStatusCode());
        networkResponse = response;
    }
}
