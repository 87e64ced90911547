package com.renvivex.clvlib.observer;

public interface ErrorListener {
    void onError(Throwable throwable);
}
