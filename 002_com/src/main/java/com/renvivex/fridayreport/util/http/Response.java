package com.renvivex.fridayreport.util.http;

import com.renvivex.fridayreport.util.http.error.ResponseError;

/** A parsed answer: the result, or the error. */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(ResponseError error);
    }

    public final T result;
    public final ResponseError error;

    private Response(T result, ResponseError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(ResponseError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
