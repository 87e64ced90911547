/*
 * Loads data for posting, reports through a callback, and can cancel.
 */
package com.renvivex.fridayreport.internal;

public interface IPostDataSource {
    void load();

    void setCallBack(IDataSourceCallBack callBack);

    void cancel();
}
