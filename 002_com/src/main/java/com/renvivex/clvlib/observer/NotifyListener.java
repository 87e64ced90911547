package com.renvivex.clvlib.observer;

import com.renvivex.clvlib.core.Action;

/**
 * The UI side (services, activities, displays) that logics notify through notifyForeGround.
 */
public interface NotifyListener {
    void onNotify(Action action, Object... args);
}
