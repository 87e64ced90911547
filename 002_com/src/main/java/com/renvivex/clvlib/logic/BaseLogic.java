package com.renvivex.clvlib.logic;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionListener;
import com.renvivex.clvlib.observer.NotifyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Logic layer base: listens to the actions it names on the bus and notifies the UI side.
 */
public abstract class BaseLogic implements ActionListener {

    protected final CoreManager mCoreManager;

    public BaseLogic(CoreManager coreManager) {
        mCoreManager = coreManager;
    }

    public BaseLogic(CoreManager coreManager, String... actions) {
        this(coreManager);
        mCoreManager.addActionListener(this, Arrays.asList(actions));
    }

    public void init() {
    }

    public void destroy() {
    }

    /**
     * Hands the action to every NotifyListener (services, activities, displays).
     */
    protected void notifyForeGround(Action action, Object... args) {
        List<NotifyListener> listeners;
        synchronized (mCoreManager.getNotifyListeners()) {
            listeners = new ArrayList<>(mCoreManager.getNotifyListeners());
        }
        for (NotifyListener listener : listeners) {
            listener.onNotify(action, args);
        }
    }

    /**
     * Posts the action on the bus to the logics that listen to it.
     */
    protected void notifyOtherLogic(Action action, Object... args) {
        mCoreManager.postAction(action, args);
    }
}
