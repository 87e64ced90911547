package com.renvivex.clvlib.handler;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The UI side of the bus: sends actions to the logics and hands the notified actions that are
 * subscribed to their callbacks on the handler's looper.
 */
public class NotifyActionHandler extends Handler {

    private final Map<String, ActionCallback> callbacks = new ConcurrentHashMap<>();

    public NotifyActionHandler(Looper looper) {
        super(looper);
    }

    public void sendAction(Action action, Object... args) {
        CoreManager.getInstance().postAction(action, args);
    }

    public void subscribe(ActionCallback callback, String... actions) {
        for (String action : actions) {
            callbacks.put(action, callback);
        }
    }

    public void unsubscribe(String... actions) {
        for (String action : actions) {
            callbacks.remove(action);
        }
    }

    public void dispatchAction(final Action action, final Object... args) {
        if (action == null || !callbacks.containsKey(action.getKey())) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ActionCallback callback = callbacks.get(action.getKey());
                if (callback != null) {
                    callback.callback(action, args);
                }
            }
        });
    }

    public void clear() {
        callbacks.clear();
        removeCallbacksAndMessages(null);
    }
}
