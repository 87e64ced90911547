/*
 * Serves as the base for services that receive core notifications. onCreate creates a
 * NotifyActionHandler and adds the service as a CoreManager listener, and onNotify passes each
 * notification to that handler, which routes it to callbacks subscribed by key. Subclasses must
 * call super.onCreate before subscribing. They must unsubscribe before calling super.onDestroy,
 * since the handler is created in onCreate and cleared in onDestroy.
 */
package com.renvivex.eclass.client.service;

import android.app.Service;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.handler.NotifyActionHandler;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.clvlib.observer.NotifyListener;

public abstract class CLVBaseService extends Service implements NotifyListener {

    private NotifyActionHandler actionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created before the listener is added, so onNotify never finds it null.
        actionHandler = new NotifyActionHandler(getMainLooper());
        CoreManager.getInstance().addNotifyListener(this);
    }

    @Override
    public void onDestroy() {
        actionHandler.clear();
        CoreManager.getInstance().removeNotifyListener(this);
        super.onDestroy();
    }

    protected void postAction(Action action, Object... params) {
        actionHandler.sendAction(action, params);
    }

    public void subscribeActions(ActionCallback callback, String... keys) {
        actionHandler.subscribe(callback, keys);
    }

    public void unsubscribeActions(String... keys) {
        actionHandler.unsubscribe(keys);
    }

    @Override
    public void onNotify(Action action, Object... objects) {
        actionHandler.dispatchAction(action, objects);
    }
}
