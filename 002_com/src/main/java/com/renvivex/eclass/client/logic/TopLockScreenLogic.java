/*
 * Shows or removes a top-level lock screen display, and lets that lock be suspended while a backup
 * is in progress and reapplied afterwards. Two flags hold the state: topLock records the last lock
 * request, and backup records whether a backup is active. During a backup, a lock request only
 * updates topLock. ACTION_RESTORE clears backup and shows the display again if topLock is still
 * true, so lock requests made during a backup still count afterwards.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.display.TopLockDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.log.loglib.FLog;

import java.util.Arrays;

public class TopLockScreenLogic extends BlockableLogic {

    private static final String TAG = TopLockScreenLogic.class.getSimpleName();
    public static final String ACTION_UNLOCK_TOP_SCREEN = TAG + "_unlock_top_screen";
    public static final String ACTION_LOCK_ON_TOP = TAG + "_lock_on_top";
    public static final String ACTION_BACKUP = TAG + "_backup";
    public static final String ACTION_RESTORE = TAG + "_restore";
    public static final String ACTION_BLOCK = TAG + "_block";

    /**
     * True between ACTION_BACKUP and ACTION_RESTORE; while it is set, lock requests do not show
     * the display.
     */
    private boolean backup;
    /**
     * Last state requested by ACTION_LOCK_ON_TOP, kept even during a backup so that ACTION_RESTORE
     * can reapply it.
     */
    private boolean topLock;

    public TopLockScreenLogic(CoreManager coreManager) {
        super(coreManager, ACTION_LOCK_ON_TOP, ACTION_BACKUP, ACTION_RESTORE, ACTION_UNLOCK_TOP_SCREEN);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... args) {
        if (action.equals(ACTION_LOCK_ON_TOP)) {
            FLog.info(TAG, "ACTION_LOCK_ON_TOP: " + args[0] + ", " + Arrays.toString(args));

            // Stored before the backup check, so a request arriving during a backup still takes
            // effect on restore.
            topLock = (boolean) args[0];

            if (backup) {
                FLog.info(TAG, "ACTION_LOCK_ON_TOP return on backup");
                return;
            }

            if ((boolean) args[0]) {
                // Sets the inherited mIsNotifyBlocked flag, then starts TopLockDisplay with the
                // lock_screen flag and the two localized tip strings.
                mIsNotifyBlocked = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("lock_screen", true);
                bundle.putString("lock_screen_tips_title", EClassModule.getContext().getString(R.string.showing));
                bundle.putString("lock_screen_tips_content", EClassModule.getContext().getString(R.string.showing_pay_attention));
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, TopLockDisplay.class);
            } else {
                notifyForeGround(new Action(ACTION_UNLOCK_TOP_SCREEN));
            }
        } else if (action.equals(ACTION_BACKUP)) {
            FLog.info(TAG, "ACTION_BACKUP");

            backup = true;

            // A backup always asks the foreground to unlock, even when no lock was shown, and it
            // leaves topLock unchanged.
            notifyForeGround(new Action(ACTION_UNLOCK_TOP_SCREEN));
        } else if (action.equals(ACTION_RESTORE)) {
            FLog.info(TAG, "ACTION_RESTORE");

            backup = false;

            // Example: lock true, then backup, then restore shows the display again. Lock true,
            // then backup, then lock false, then restore shows nothing.
            if (topLock) {
                mIsNotifyBlocked = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("lock_screen", true);
                bundle.putString("lock_screen_tips_title", EClassModule.getContext().getString(R.string.showing));
                bundle.putString("lock_screen_tips_content", EClassModule.getContext().getString(R.string.showing_pay_attention));
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, TopLockDisplay.class);
            }
        }
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
