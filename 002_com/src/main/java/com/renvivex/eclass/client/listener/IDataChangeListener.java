/*
 * Callback that receives changed data as an untyped Object.
 */
package com.renvivex.eclass.client.listener;

public interface IDataChangeListener {
    void onDataChanged(Object data);
}
