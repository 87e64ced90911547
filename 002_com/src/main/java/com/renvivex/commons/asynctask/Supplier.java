/*
 * Source of a value read on demand; a SoftSupplier's value may become null.
 */
package com.renvivex.commons.asynctask;

public interface Supplier<T> {
    T get();
}
