/*
 * Forwards each reachability change to native code, passing along the handle given at construction
 * so the native side can find its own object.
 */
package com.synevel.maxme.implement;

public class MaxNetworkReachableHandler implements MaxNetworkReachable.IReachableListener {

    private final long nativeSource;

    public MaxNetworkReachableHandler(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    @Override
    public void onReachableChanged(int newType, int oldType) {
        nativeOnReachableChanged(nativeSource, newType, oldType);
    }

    private native void nativeOnReachableChanged(long nativeSource, int newType, int oldType);
}
