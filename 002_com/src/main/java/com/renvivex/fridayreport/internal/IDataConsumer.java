/*
 * Receives one queued or dispatched event item at a time.
 */
package com.renvivex.fridayreport.internal;

public interface IDataConsumer {
    void consume(Object item);
}
