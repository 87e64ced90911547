package com.renvivex.fridayreport.util.http.request;

import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.http.HttpHeaderParser;
import com.renvivex.fridayreport.util.http.NetworkResponse;
import com.renvivex.fridayreport.util.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for getting the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {

    /**
     * Receives the parsed body on delivery; it is not null-checked here, so a null listener fails
     * only when a response arrives.
     */
    private final Response.Listener<String> mListener;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Creates a new GET request.
     *
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // 0: GET
        this(0, url, listener, errorListener);
    }

    @Override
    public void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    /**
     * Unlike the JSON requests, a charset failure does not fail the request; the body is always
     * delivered as a string.
     */
    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.getData(), HttpHeaderParser.parseCharset(response.getHeaders()));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, so non-ASCII text may decode differently
            // from what the server sent.
            LogUtil.w("parseCharset", e);
            parsed = new String(response.getData());
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
