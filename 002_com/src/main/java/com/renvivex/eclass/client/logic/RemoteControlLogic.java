package com.renvivex.eclass.client.logic;

import android.content.Intent;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.control.ClassStatusMessage;
import com.renvivex.eclass.client.model.message.control.LedSwitchMessage;
import com.renvivex.eclass.client.model.message.control.LockScreenMessage;
import com.renvivex.eclass.client.model.message.control.PCStatusMessage;
import com.renvivex.eclass.client.model.message.control.PlayStatusMessage;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ledutils.LedController;

import java.util.HashSet;
import java.util.Set;

public class RemoteControlLogic extends BaseLogic {
    private static final String TAG = RemoteControlLogic.class.getSimpleName();
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_UNLOCK_SCREEN = TAG + "_unlock_screen";
    public static final String ACTION_SUBJECT_CHANGED = TAG + "_subject_changed";
    public static final String ACTION_KEEP_SCREEN_ON = TAG + "_keep_screen_on";

    public static final String ACTION_POWER_OFF = "com.linspirer.edu.shutdown";

    /**
     * Holders of keep-screen-on requests. A Set counts duplicate adds of one key once, so a single
     * remove clears that holder.
     */
    private Set<Object> mScreenControlSet = new HashSet<>();

    public RemoteControlLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_UNLOCK_SCREEN, ACTION_SUBJECT_CHANGED, ACTION_KEEP_SCREEN_ON);
    }

    @Override
    public void onHandleAction(Action action, Object... objects) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceiveMessage((CommandMessage) objects[0]);
        } else if (action.equals(ACTION_KEEP_SCREEN_ON)) {
            // objects[0] is the holder key (MirrorLogic passes its TAG) and objects[1] is a
            // Boolean. The wake lock is acquired on every add. Removing a key that is not held
            // does nothing, so an unmatched release cannot drop another holder's lock.
            if (((Boolean) objects[1])) {
                mScreenControlSet.add(objects[0]);
                SystemUtil.acquireBrightWakeLock(EClassModule.getContext());
            } else {
                if (mScreenControlSet.remove(objects[0])) {
                    if (mScreenControlSet.isEmpty()) {
                        SystemUtil.releaseBrightWakeLock();
                    }
                }
            }
        }
    }

    private void handleReceiveMessage(CommandMessage message) {
        switch (message.getCommandId()) {
            // 1001 is a full status snapshot covering port, subject, lock, lamp, play state for
            // both lock logics and the shutdown flag. 503 updates only TopLockScreenLogic.
            case 1001:
                ConnectionInfoHelper.getInstance().setPort(((PCStatusMessage) message).getHttpPort());
                ConnectionInfoHelper.getInstance().setSubject(((PCStatusMessage) message).getSubjectName());
                updateLockStatus(((PCStatusMessage) message).getLockWindow() == 1);
                LedController.INSTANCE.setLedState(((PCStatusMessage) message).getOpenLamp());
                CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP),
                        ((PCStatusMessage) message).getIsPlaying() == 1);
                CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_LOCK_ON_TOP),
                        ((PCStatusMessage) message).getIsPlaying() == 1);
                // A shutdown flag of 1 triggers the same broadcast as a 504 command.
                if (((PCStatusMessage) message).getIsShutdown() == 1) {
                    notifyLingChuangPowerOff();
                }
                break;
            case 501:
                updateLockStatus(((LockScreenMessage) message).getLockWindow() == 1);
                break;
            case 502:
                LedController.INSTANCE.setLedState(((LedSwitchMessage) message).getOpenLamp());
                break;
            case 504:
                notifyLingChuangPowerOff();
                break;
            case 503:
                CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP),
                        ((PlayStatusMessage) message).getIsPlaying() == 1);
                break;
            case 601:
                ConnectionInfoHelper.getInstance().setSubject(((ClassStatusMessage) message).getSubjectName());
                notifyForeGround(new Action(ACTION_SUBJECT_CHANGED));
                break;
            default:
                break;
        }
    }

    /**
     * The broadcast is limited to the com.android.launcher3 package, so other apps do not receive
     * it.
     */
    private void notifyLingChuangPowerOff() {
        Intent intent = new Intent(ACTION_POWER_OFF);
        intent.setPackage("com.android.launcher3");
        EClassModule.getContext().sendBroadcast(intent);
    }

    /**
     * Both states post to LockScreenLogic, but only unlocking also notifies the foreground.
     */
    private void updateLockStatus(boolean isLock) {
        if (isLock) {
            CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_LOCK_SCREEN));
        } else {
            CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_UNLOCK_SCREEN));
        }
        if (!isLock) {
            notifyForeGround(new Action(ACTION_UNLOCK_SCREEN));
        }
    }
}
