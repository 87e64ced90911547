/*
 * Keeps the classroom lock state and lets it be suspended and restored. normalLock records whether
 * the teacher has locked the screen, and backup records a suspension. While backup is set, lock
 * and unlock only update normalLock. ACTION_BACKUP sends the foreground an unlock but keeps
 * normalLock. ACTION_RESTORE reopens NormalLockDisplay if the lock is still in force. For example,
 * lock, backup, restore shows the lock again, while lock, backup, unlock, restore leaves the
 * screen unlocked.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.NormalLockDisplay;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.log.loglib.FLog;

public class LockScreenLogic extends BlockableLogic {
    private static final String TAG = LockScreenLogic.class.getSimpleName();


    public static final String ACTION_LOCK_SCREEN = TAG + "_lock_screen";
    public static final String ACTION_UNLOCK_SCREEN = TAG + "_unlock_screen";
    public static final String ACTION_BACKUP = TAG + "_backup";
    public static final String ACTION_RESTORE = TAG + "_restore";

    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_LOCK_ON_TOP = TAG + "_lock_on_top";


    /**
     * True between ACTION_BACKUP and ACTION_RESTORE; lock and unlock return early while it is set.
     */
    private boolean backup;
    /**
     * The teacher's latest lock state, kept even during a backup so ACTION_RESTORE can reapply it.
     */
    private boolean normalLock;


    public LockScreenLogic(CoreManager manager) {
        super(manager, ACTION_LOCK_SCREEN, ACTION_UNLOCK_SCREEN, ACTION_BACKUP, ACTION_RESTORE, ACTION_LOCK_ON_TOP);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        if (action.equals(ACTION_LOCK_SCREEN)) {
            normalLock = true;
            // Reported before the backup check, so a lock that arrives during a backup is still
            // counted.
            FridayUtil.reportLabelEvent("screen_lock", ConnectionInfoHelper.getInstance().getSubject());

            FLog.info(TAG, "ACTION_LOCK_SCREEN");
            if(backup){
                FLog.info(TAG, "ACTION_LOCK_SCREEN return on backup");
                return;
            }

            // Set before the display starts, and not set at all when the lock arrives during a
            // backup.
            mIsNotifyBlocked = true;
            Bundle bundle = new Bundle();
            bundle.putBoolean("lock_screen", true);
            DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, NormalLockDisplay.class);
        } else if (action.equals(ACTION_UNLOCK_SCREEN)) {
            normalLock = false;
            FLog.info(TAG, "ACTION_UNLOCK_SCREEN");
            if(backup){
                FLog.info(TAG, "ACTION_UNLOCK_SCREEN return on backup");
                return;
            }
            // Forwards the same action object it received.
            notifyForeGround(action);
        } else if (action.equals(ACTION_BACKUP)) {
            FLog.info(TAG, "ACTION_BACKUP");
            backup = true;
            // The screen is unlocked in the foreground, but normalLock is not changed.
            notifyForeGround(new Action(ACTION_UNLOCK_SCREEN));
        } else if (action.equals(ACTION_RESTORE)) {
            FLog.info(TAG, "ACTION_RESTORE");
            backup = false;
            // A lock or unlock received during the backup has already updated normalLock, so the
            // latest state is the one applied here.
            if(normalLock){
                mIsNotifyBlocked = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("lock_screen", true);
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, NormalLockDisplay.class);
            }
        } else if(action.equals(ACTION_LOCK_ON_TOP)){
            // nothing to do here
        }
    }


    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
