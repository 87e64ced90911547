package com.evrebex.util.http.request;

import com.evrebex.util.http.HttpHeaderParser;
import com.evrebex.util.http.NetworkResponse;
import com.evrebex.util.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    /**
     * Creates a new request with the given method (one of the values from {@link Method}),
     * URL, and the return parsing.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The listener is stored without a null check, and deliverResponse calls it directly, so a
        // null listener only fails when a response is delivered.
        mListener = listener;
    }

	/**
	 * 默认是 GET请求 方法
     * Creates a new GET request.
     *
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    public void deliverResponse(String response) {
		// 实现回调
        mListener.onResponse(response);
    }

	/**
	 * 返回结果处理，返回结果为 String
	 */
    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The body is decoded with the charset named in the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset falls back to the platform default, so parsing never produces an
            // error response.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
