/*
 * Callback for one asynchronous result: a value on success, or an error code on failure.
 */
package com.renvivex.eclass.studentzone.notification.http.pic;

public interface IGetDataListener<T> {

    void onSuccess(T t);

    //code: -1 请求失败, -2 请求被取消
    void onError(int code);

}
