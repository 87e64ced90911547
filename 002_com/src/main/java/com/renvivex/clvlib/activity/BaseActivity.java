/*
 * Base activity that links each screen to the CoreManager singleton: it registers itself as a
 * NotifyListener in onCreate and unregisters in onDestroy. Notifications and subscriptions are
 * delegated to a NotifyActionHandler built on the main looper. Subclasses subscribe callbacks by
 * action key and receive them through that handler.
 */
package com.renvivex.clvlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.handler.NotifyActionHandler;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.clvlib.observer.NotifyListener;

/**
 * Activity 基类，用于响应UI层反馈
 * <p>
 * {@link #onNotify(Action, Object...)}
 * {@link #notifyAction(Action, Object...)}
 */
public class BaseActivity extends FragmentActivity implements NotifyListener {

    protected String className;
    private NotifyActionHandler actionHandler;

    public BaseActivity() {
        // getClass() gives the runtime subclass, so className holds the concrete activity's simple
        // name.
        className = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionHandler exists only from here on, so notifyAction, subscribe, unsubscribe and
        // onNotify must not be called before onCreate.
        actionHandler = new NotifyActionHandler(getMainLooper());
        CoreManager.getInstance().addNotifyListener(this);
    }

    /**
     * 由Logic发送到UI层的下行Action之中间过程
     * <p>
     * 通知Action以及执行Action所需的参数，交给主线程的 {@link NotifyActionHandler} 处理
     *
     * @param action 下行的Action
     * @param args   该Action所携带的参数
     */
    public void notifyAction(Action action, Object... args) {
        actionHandler.sendAction(action, args);
    }

    /**
     * 订阅UI接受到Logic下发的Action
     *
     * @param actionCallback 由指定的Action以及执行该Action所需数据交给对应的UI层去完成
     * @param actions        被订阅的Action
     */
    public void subscribe(ActionCallback actionCallback, String... actions) {
        actionHandler.subscribe(actionCallback, actions);
    }

    /**
     * 取消订阅被订阅的Action
     *
     * @param actions 取消订阅Action
     */
    public void unsubscribe(String... actions) {
        actionHandler.unsubscribe(actions);
    }

    /**
     * Action 比较器
     */
    public boolean matchesAction(Action action, String key) {
        // Uses Action.equals with a String, which compares key against action.getKey(); with no
        // multipleKey that is just the action name.
        return action.equals(key);
    }

    @Override
    public void onNotify(Action action, Object... args) {
        actionHandler.dispatchAction(action, args);
    }

    @Override
    protected void onDestroy() {
        actionHandler.clear();
        CoreManager.getInstance().removeNotifyListener(this);
        super.onDestroy();
    }
}
