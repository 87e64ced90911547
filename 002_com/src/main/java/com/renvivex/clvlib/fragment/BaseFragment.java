/*
 * Fragment base that routes actions through a NotifyActionHandler bound to the activity's main
 * looper and receives notifications as a CoreManager listener. The handler is created and the
 * fragment registered in onActivityCreated, so sendAction, registerAction and the other helpers
 * must not be called before then. onDestroy clears the handler and unregisters the fragment.
 */
package com.renvivex.clvlib.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.handler.NotifyActionHandler;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.clvlib.observer.NotifyListener;

public class BaseFragment extends Fragment implements NotifyListener {
    /**
     * Uses the runtime class, so a subclass MyFragment gets the TAG MyFragment.
     */
    protected String TAG = getClass().getSimpleName();

    private NotifyActionHandler mActionHandler;

    public BaseFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in the constructor because getActivity only returns the host
        // activity once the fragment is attached.
        mActionHandler = new NotifyActionHandler(getActivity().getMainLooper());
        CoreManager.getInstance().registerNotifyListener(this);
    }

    public void sendAction(Action action, Object... params) {
        mActionHandler.sendAction(action, params);
    }

    public void sendAction(Action action, ActionCallback callback, Object... params) {
        mActionHandler.sendAction(action, callback, params);
    }

    public void registerAction(ActionCallback callback, String... actionName) {
        mActionHandler.registerAction(callback, actionName);
    }

    public void registerAction(ActionCallback callback, Action... actions) {
        mActionHandler.registerAction(callback, actions);
    }

    public void unregisterAction(String...  actionName) {
        mActionHandler.unregisterAction(actionName);
    }

    public void unregisterAction(Action... actions) {
        mActionHandler.unregisterAction(actions);
    }

    public boolean actionEquals(@NonNull Action action, String actionName) {
        return action.equals(actionName);
    }

    public boolean actionEquals(@NonNull Action action, String actionName, String ID) {
        return action.equals(actionName, ID);
    }

    @Override
    public void onNotify(Action action, Object... params) {
        // Forwards each CoreManager notification to the handler created in onActivityCreated.
        mActionHandler.onNotify(action, params);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onActivityCreated ran, when no handler
        // exists; unregistering from CoreManager still happens in that case.
        if (mActionHandler != null) {
            mActionHandler.clear();
        }
        CoreManager.getInstance().unregisterNotifyListener(this);
        super.onDestroy();
    }
}
