/*
 * Callback for asynchronous requests: the result on success, or an integer error code.
 */
package com.renvivex.eclass.client.http;

public interface IGetDataListener<T> {
    void onSuccess(T data);
    void onFailure(int errCode);
}
