/*
 * Base for logics whose foreground notifications can be held back. Handling the subclass's block
 * action with true makes notifyForeGround queue each notification. Handling it with false replays
 * the queue in arrival order and clears it. Every other action goes to handleUnBlockAction.
 */
package com.renvivex.eclass.client.logic;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BlockableLogic extends BaseLogic {

    protected boolean mIsNotifyBlocked;
    /**
     * Notifications held while blocked; replayed calls go straight to the base class, so they are
     * not queued again.
     */
    protected List<Runnable> mRunnableList = new ArrayList<>();

    public BlockableLogic(CoreManager coreManager) {
        super(coreManager);
    }

    public BlockableLogic(CoreManager coreManager, final String... actions) {
        this(coreManager);
        // The block action is registered along with the given ones. getBlockAction runs during
        // construction, before subclass fields are set, so it must not read them.
        mCoreManager.addActionListener(this, Arrays.asList(getActions(actions)));
    }

    private String[] getActions(final String[] actions) {
        String[] result = new String[actions.length + 1];
        System.arraycopy(actions, 0, result, 0, actions.length);
        result[actions.length] = getBlockAction();
        return result;
    }

    @Override
    protected void notifyForeGround(Action action, Object... objects) {
        if (mIsNotifyBlocked) {
            mRunnableList.add(new Runnable() {
                @Override
                public void run() {
                    BlockableLogic.super.notifyForeGround(action, objects);
                }
            });
        } else {
            super.notifyForeGround(action, objects);
        }
    }

    @Override
    public void onHandleAction(Action action, Object... objects) {
        if (handleIfIsBlockAction(action, objects)) {
            return;
        }
        handleUnBlockAction(action, objects);
    }

    private boolean handleIfIsBlockAction(Action action, Object... objects) {
        if (action.equals(getBlockAction())) {
            // The block action must carry a Boolean as its first argument.
            mIsNotifyBlocked = (boolean) objects[0];
            if (!mIsNotifyBlocked) {
                for (Runnable runnable : mRunnableList) {
                    runnable.run();
                }
                mRunnableList.clear();
            }
            return true;
        }
        return false;
    }

    protected abstract String getBlockAction();

    protected abstract void handleUnBlockAction(Action action, Object... objects);
}
