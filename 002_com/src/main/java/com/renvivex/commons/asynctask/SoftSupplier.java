/*
 * Supplies a value through a soft reference, so get returns null once the garbage collector has
 * cleared it under memory pressure.
 */
package com.renvivex.commons.asynctask;

import java.lang.ref.SoftReference;

public class SoftSupplier<T> implements Supplier<T> {
    private SoftReference<T> mReference;

    public SoftSupplier(T t) {
        mReference = new SoftReference<T>(t);
    }

    @Override
    public T get() {
        return mReference.get();
    }
}
