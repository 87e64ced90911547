/*
 * Supplies a value through a strong reference, keeping it reachable while the supplier is.
 */
package com.renvivex.commons.asynctask;

public class StrongSupplier<T> implements Supplier<T> {
    private T referent;

    public StrongSupplier(T t) {
        referent = t;
    }

    @Override
    public T get() {
        return referent;
    }
}
