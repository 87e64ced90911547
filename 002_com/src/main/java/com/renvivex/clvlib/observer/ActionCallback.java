package com.renvivex.clvlib.observer;

import com.renvivex.clvlib.core.Action;

/**
 * A UI callback subscribed to actions by name; called on the main thread.
 */
public interface ActionCallback {
    void callback(Action action, Object... args);
}
