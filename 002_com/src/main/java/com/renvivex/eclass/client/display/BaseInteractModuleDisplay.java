/*
 * Base for a pluggable display screen that takes notifications from CoreManager and routes them to
 * callbacks subscribed by action name. attach stores the context and registers the display as a
 * notify listener. onNotify then hands every notification to a NotifyActionHandler built on the
 * main looper, which dispatches to the callbacks subscribed through registerActions. finish sets
 * the finished flag at once and posts the teardown to the main thread. The teardown tells the
 * finished listener with the stored arguments, hides the soft keyboard, calls the subclass
 * release, clears the handler and unregisters from CoreManager. Subclasses supply the view, the
 * intent handling, release and a type code.
 */
package com.renvivex.eclass.client.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.handler.NotifyActionHandler;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.log.loglib.FLog;

public abstract  class BaseInteractModuleDisplay implements NotifyListener {
    protected Context context;
    private Bundle arguments;
    protected boolean finished;

    private NotifyActionHandler actionHandler = new NotifyActionHandler(
            Looper.getMainLooper());

    /**
     * Until attach runs, context is null and no notification reaches this display.
     */
    public void attach(IDisplayContext displayContext) {
        this.context = displayContext.getContext();
        CoreManager.getInstance().addNotifyListener(this);
    }

    public Context getContext() {
        return context;
    }

    public void registerActions(ActionCallback callback, String... actions) {
        actionHandler.subscribe(callback, actions);
    }

    public void removeActions(String... actions) {
        if (actionHandler != null) {
            actionHandler.unsubscribe(actions);
        }
    }


    public abstract View createView();

    public abstract void handleIntent(Intent intent);

    public void restoreState(Bundle savedInstanceState) {

    }

    public Class<? extends BaseInteractModuleDisplay> getDisplayClass() {
        return null;
    }


    public void sendAction(Action action, Object... params) {
        if (actionHandler != null) {
            actionHandler.sendAction(action, params);
        }
    }

    protected boolean isAction(Action action, String actionName) {
        return action.equals(actionName);
    }

    public abstract void release();

    public abstract int getType();

    public abstract View getView();


    public void finish() {
        finished = true;
        // Posting defers the teardown until the current main-thread work returns, so finish can be
        // called from inside an action callback that the handler is still dispatching.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> performFinish());
    }

    private void performFinish() {
        if (finishedListener != null) {
            finishedListener.onDisplayFinished(this, arguments);
        }
        // This runs before release, so getView must still return the subclass view while the
        // keyboard is hidden.
        SystemUtil.hideSoftInput(getView());
        release();
        if (actionHandler != null) {
            actionHandler.clear();
        }
        CoreManager.getInstance().removeNotifyListener(this);
    }

    private IDisplayFinishedListener finishedListener;

    public void setFinishedListener(IDisplayFinishedListener listener) {
        finishedListener = listener;
    }

    public void onPause() {
        FLog.info("BaseInteractModuleDisplay", "onPause: " + this.getClass().getSimpleName());
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }


    public interface IDisplayFinishedListener {
        void onDisplayFinished(BaseInteractModuleDisplay display, Bundle arguments);
    }

    @Override
    public void onNotify(Action action, Object... objects) {
        actionHandler.dispatchAction (action, objects);
    }
}
