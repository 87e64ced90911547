package com.renvivex.fridayreport.util.http.request;

import com.renvivex.fridayreport.util.http.HttpHeaderParser;
import com.renvivex.fridayreport.util.http.NetworkResponse;
import com.renvivex.fridayreport.util.http.Response;
import com.renvivex.fridayreport.util.http.error.ParseError;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request for retrieving a {@link JSONArray} response body at a given URL.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Creates a new GET request.
     *
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, null, listener, errorListener);
    }

    /**
     * Decodes the body with the charset named in the response headers before parsing it as a JSON
     * array.
     */
    @Override
    public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.getData(), HttpHeaderParser.parseCharset(response.getHeaders()));
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
