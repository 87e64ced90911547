/*
 * Event that can render itself as a JSON string.
 */
package com.renvivex.fridayreport.internal.bean;

public interface IBaseEvent {
    String toJsonString();
}
