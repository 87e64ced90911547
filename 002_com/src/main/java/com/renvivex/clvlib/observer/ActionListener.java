package com.renvivex.clvlib.observer;

import com.renvivex.clvlib.core.Action;

/**
 * A logic's listener for the actions posted on the bus (runs on the core worker thread).
 */
public interface ActionListener {
    void onHandleAction(Action action, Object... args);
}
