/*
 * Central singleton of the logic layer. It holds logic instances keyed by class simple name,
 * optionally prefixed "multipleKey:". It also holds a map from action keys to ActionListener
 * lists, the set of UI NotifyListeners, and two thread pools. postAction queues an ActionTask on a
 * single-thread executor, so actions are dispatched one at a time in submission order. Each task
 * calls onHandleAction on every listener for the action's key and sends lookup misses and
 * exceptions to reportError. registerLogic calls must come before init, which initializes only
 * logics already registered.
 */
package com.renvivex.clvlib.core;

import android.text.TextUtils;

import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.clvlib.logic.MultipleBaseLogic;
import com.renvivex.clvlib.observer.ActionListener;
import com.renvivex.clvlib.observer.ErrorListener;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.clvlib.util.MultiValueMap;
import com.renvivex.clvlib.util.PriorityThreadFactory;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 核心控制器
 *
 * <ul>
 * <li>1.用于管理逻辑层{@link BaseLogic} 和 Ui层{@link NotifyListener}</li>
 * <li>2.核心线程池，逻辑层内部使用{@link #corePoolExecutor} ，进行排队执行</li>
 * <li>3.辅助线程池，逻辑层辅助任务{@link #execute(Runnable)}，多线程执行</li>
 * <li>4.控制器内部间相关消息传递{@link NotifyListener#onNotify(Action, Object...)}</li>
 * <li>5.逻辑层之间相关消息传递 @see 状态机 {@link ActionListener#onHandleAction(Action, Object...)}</li>
 * </ul>
 */
public class CoreManager {

    /**
     * Example: 4 processors give a helper pool of 5 core threads and a maximum of 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private ErrorListener errorListener;

    private final ConcurrentMap<String, BaseLogic> logics;
    private MultiValueMap<String, ActionListener> actionListeners;

    private ThreadPoolExecutor corePoolExecutor;
    private ThreadPoolExecutor helperPoolExecutor;

    private Set<NotifyListener> notifyListeners;

    private CoreManager() {
        logics = new ConcurrentHashMap<>();
        initExecutors();
    }

    public static CoreManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initExecutors() {
        // Core size 0 with maximum 1 means at most one worker, so queued actions run strictly one
        // after another. After 1 second idle that thread exits, and the next postAction starts a
        // new one.
        corePoolExecutor = createExecutor(0, 1, "CorePoolExecutor");
        helperPoolExecutor = createExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, "HelperPoolExecutor");
        notifyListeners = Collections.synchronizedSet(new HashSet<NotifyListener>());
        actionListeners = new MultiValueMap<>();
    }

    private ThreadPoolExecutor createExecutor(int corePoolSize, int maxPoolSize, String threadFactory) {
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(threadFactory),
                new CancelRejectionHandler(this)
        );
    }

    /**
     * 构建一个 multipleKey 和 logic 绑定的key
     * multipleKey 为空时返回 logic
     *
     * @param logic       逻辑层名， 类似 Activity的类名
     * @param multipleKey 根据指定的ID，构建多个一对多的单逻辑核心
     * @return key example:111:Demo1Logic, 1:Demo2Logic, Demo1Logic, Demo2Logic
     */
    private String buildKey(String logic, String multipleKey) {
        // Same format as Action.getKey(), so keys built by addActionListener match the keys
        // dispatchAction builds from an Action.
        return multipleKey == null ? logic : ((multipleKey + ":") + logic);
    }

    /**
     * 注册逻辑层
     *
     * @param logicClass  继承于 {@link BaseLogic} 逻辑层类名
     * @param multipleKey 根据指定的ID，构建多个一对多的单逻辑核心
     */
    private void registerLogic(Class<? extends BaseLogic> logicClass, String multipleKey) {
        boolean logicExists = false;
        // A linear scan for an existing key: a class already registered under this key keeps its
        // first instance and the call returns.
        Iterator<String> iterator = logics.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String logicName = logicClass.getSimpleName();
            if (key.equals(buildKey(logicName, multipleKey))) {
                logicExists = true;
                break;
            }
        }
        if (logicExists)
            return;

        BaseLogic logic = null;
        try {
            if (null == multipleKey) {
                // getConstructor finds only public constructors, so the logic class needs a public
                // (CoreManager) constructor, or (CoreManager, String) when multipleKey is set.
                Constructor constructor = logicClass.getConstructor(this.getClass());
                logic = (BaseLogic) constructor.newInstance(this);
            } else {
                Constructor constructor = logicClass.getConstructor(this.getClass(), multipleKey.getClass());
                logic = (MultipleBaseLogic) constructor.newInstance(this, multipleKey);
            }
        } catch (Exception e) {
            // A reflection failure, a constructor that throws, or a class in the keyed branch that
            // is not a MultipleBaseLogic is only printed. In each case logic stays null and
            // nothing is registered.
            e.printStackTrace();
        }

        if (logic != null) {
            // putIfAbsent keeps an instance that another thread registered under the same key
            // between the scan and here.
            logics.putIfAbsent(buildKey(logicClass.getSimpleName(), multipleKey), logic);
        }
    }

    /**
     * 取消注册逻辑层
     *
     * @param logicClass 继承于 {@link BaseLogic}
     * @param multipleKey 根据指定的ID，构建多个一对多的单逻辑核心
     */
    private void unregisterLogic(Class<? extends BaseLogic> logicClass, String multipleKey) {
        BaseLogic removed = logics.remove(buildKey(logicClass.getSimpleName(), multipleKey));
        if (removed != null) {
            // The removed logic is destroyed and then taken out of every action list by equality;
            // keys whose list becomes empty stay in the map.
            removed.destroy();
            actionListeners.removeValue(removed);
        }
    }

    /**
     * 在{@link BaseLogic} 交给 {@link CoreManager} 管理后执行，逐个初始化
     */
    private void initLogics() {
        // ConcurrentHashMap iteration order is not defined, so logics cannot rely on being
        // initialized in registration order. Each init() call runs init() on every logic again.
        for (Map.Entry<String, BaseLogic> logicEntry : logics.entrySet()) {
            BaseLogic value = logicEntry.getValue();
            value.init();
        }
    }

    /**
     * 分发队列内的消息处理
     *
     * @param action 标记下一步操作的Action
     * @param args   参数
     */
    private void dispatchAction(Action action, Object... args) {
        if (action != null) {
            String key = buildKey(action.getAction(), action.getMultipleKey());
            synchronized (actionListeners) {
                // A missing key is reported through reportError. A key whose list was emptied by
                // unregisterLogic passes this check and simply calls no listener.
                if (TextUtils.isEmpty(key) || !actionListeners.containsKey(key)) {
                    reportError(new Throwable("onDistributeLogic not find this logic from key:" + key));
                } else {
                    List<ActionListener> actionListener = actionListeners.get(key);
                    if (actionListener != null) {
                        // Listeners run on the calling thread, in the order they were added, while
                        // the actionListeners lock is held. An exception from one skips the rest
                        // and reaches ActionTask's handler.
                        for (int i = 0; i < actionListener.size(); i++) {
                            actionListener.get(i).onHandleAction(action, args);
                        }
                    }
                }
            }
        }
    }

    private void reportError(Throwable t) {
        if (errorListener != null) {
            errorListener.onError(t);
        } else {
            t.printStackTrace();
        }
    }

    public void init() {
        initLogics();
    }

    public void registerLogic(Class<? extends BaseLogic> logicClass) {
        registerLogic(logicClass, null);
    }

    public void unregisterLogic(Class<? extends BaseLogic> logicClass) {
        unregisterLogic(logicClass, null);
    }

    /**
     * Returns the live synchronized set, so callers that iterate it must synchronize on it, as
     * Collections.synchronizedSet requires.
     */
    public Set<NotifyListener> getNotifyListeners() {
        return notifyListeners;
    }

    public void addNotifyListener(NotifyListener notifyListener) {
        this.notifyListeners.add(notifyListener);
    }

    public void removeNotifyListener(NotifyListener notifyListener) {
        notifyListeners.remove(notifyListener);
    }

    /**
     * 为逻辑层{@link BaseLogic} 中的 {@link  Action} 消息传递之间添加监听器
     * （该方法用户适配一对一，及用于单实例单例）
     *
     * @param listener 负责监听的逻辑层
     * @param actions  被监听到的{@link  Action}
     */
    public void addActionListener(ActionListener listener, List<String> actions) {
        addActionListener(listener, null, actions);
    }

    /**
     * 为逻辑层{@link BaseLogic} 中的 {@link  Action} 消息传递之间添加监听器
     * （该方法用户适配一对一，或一对多，及用于多实例）
     *
     * @param listener    负责监听的逻辑层
     * @param multipleKey 用来构建一个逻辑层 K --> V， model或实例
     * @param actions     被监听到的{@link  Action}
     */
    public void addActionListener(ActionListener listener, String multipleKey, List<String> actions) {
        // A null listener or list adds nothing, null entries are skipped, and a listener already
        // on a key is not added again.
        if (null != listener && null != actions) {
            for (String action : actions) {
                if (null != action) {
                    actionListeners.put(buildKey(action, multipleKey), listener);
                }
            }
        }
    }

    /**
     * 逻辑层之间 消息传递 给予状态机概念，但没有使用真正状态机的实现
     *
     * @param action 标记下一步操作的逻辑
     * @param args   参数
     */
    public void postAction(Action action, Object... args) {
        // Returns at once; dispatch happens later on the single core thread, after any actions
        // posted before it.
        corePoolExecutor.execute(new ActionTask(this, action, args));
    }

    public void execute(Runnable r) {
        if (r != null) {
            try {
                // Submission failures are reported; exceptions thrown inside r itself are not
                // caught here.
                helperPoolExecutor.execute(r);
            } catch (Throwable throwable) {
                reportError(throwable);
            }
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * INSTANCE is created on the first getInstance call, when the JVM initializes this holder
     * class.
     */
    private static class SingletonHolder {
        private static final CoreManager INSTANCE = new CoreManager();
    }

    static class ActionTask implements Runnable {
        final CoreManager manager;
        final Action action;
        final Object[] args;

        ActionTask(CoreManager manager, Action action, Object[] args) {
            this.manager = manager;
            this.action = action;
            this.args = args;
        }

        @Override
        public void run() {
            // Catching Throwable sends a listener failure to reportError instead of letting it end
            // the worker thread.
            try {
                manager.dispatchAction(action, args);
            } catch (Throwable throwable) {
                manager.reportError(throwable);
            }
        }
    }
}
