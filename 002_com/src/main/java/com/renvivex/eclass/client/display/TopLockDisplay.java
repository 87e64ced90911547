/*
 * Lock-screen display for the top lock. It reuses its parent's lock view and state, and reacts to
 * an intent by telling the logic to block and then, later on the main thread, applying the lock
 * extras.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.log.loglib.FLog;

public class TopLockDisplay extends NormalLockDisplay {

    @Override
    protected String unlockActionName() {
        return TopLockScreenLogic.ACTION_UNLOCK_TOP_SCREEN;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void handleIntent(Intent intent) {
        sendAction(new Action(TopLockScreenLogic.ACTION_BLOCK), false);
        // Posting defers the lock handling until after this call returns, so it runs on the main
        // thread in a later message.
        new Handler(Looper.getMainLooper()).post(() -> handleLockIntent(intent));
    }

    private void handleLockIntent(Intent intent) {
        if (intent == null || lockView == null) {
            return;
        }
        boolean lock = intent.getBooleanExtra("lock_screen", false);
        FLog.info("TopLockDisplay", "before lock screen: " + lock + ", " + locked);

        //只在加锁时恢复状态。
        if (lock && !locked) {
            locked = true;
            FLog.info("TopLockDisplay", "lock");
            String lockTitle = intent.getStringExtra("lock_screen_tips_title");
            String lockContent = intent.getStringExtra("lock_screen_tips_content");
            if (lockView != null) {
                // Tips are replaced only when both title and content are non-empty.
                if (!TextUtils.isEmpty(lockTitle) && !TextUtils.isEmpty(lockContent)) {
                    lockView.setTips(lockTitle, lockContent);
                }
                loadBlurredBackground();
                lockView.setVisibility(View.VISIBLE);
            }
        }
    }
}
