/*
 * Handles homework-show commands, which come in as ACTION_RECEIVE with a CommandMessage. Only
 * command type 21 is used. Command 502 opens HomeworkShowDisplay with the pictures and reports an
 * event, 503 tells the foreground to finish, and 501 passes the playing state on as a lock-on-top
 * action. Other types and ids are ignored.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.HomeworkShowDisplay;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowInfo;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowPlayingState;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.log.loglib.FLog;

import java.io.Serializable;

public class HomeworkShowLogic extends BlockableLogic {
    private static final String TAG = HomeworkShowLogic.class.getSimpleName();

    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_FINISH = TAG + "_finish";
    /**
     * The only action this logic listens for; ACTION_FINISH is only sent outward.
     */
    public static final String ACTION_RECEIVE = TAG + "_receive";


    public HomeworkShowLogic(CoreManager manager) {
        super(manager, ACTION_RECEIVE);
    }


    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        if(action.equals(ACTION_RECEIVE)){
            CommandMessage cmd = (CommandMessage)params[0];
            // Messages of any other command type return here before any id is examined.
            if (cmd.getCommandType() != 21) {
                return;
            }
            handleReceivedMessage(cmd);
        }
    }


    private void handleReceivedMessage(CommandMessage cmd) {
        FLog.info(TAG, "handleReceivedMessage: " + cmd.getCommandId() + " ; " + (int) cmd.getCommandType());
        if (cmd.getCommandId() == 502) {
            // 启动显示
            HomeworkShowInfo info = (HomeworkShowInfo) cmd;
            Bundle bundle = new Bundle();
            // getAllPictures() must be Serializable at runtime, or this cast throws.
            bundle.putSerializable("picture_info", (Serializable) info.getAllPictures());
            DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, HomeworkShowDisplay.class);
            // Reported only when the display is opened, tagged with the current subject.
            reportTaskShow();
        } else if (cmd.getCommandId() == 503) {
            notifyForeGround(new Action(ACTION_FINISH));
        } else if (cmd.getCommandId() == 501) {
            HomeworkShowPlayingState msg = (HomeworkShowPlayingState) cmd;
            // Posted through the CoreManager singleton rather than notifyForeGround. The parameter
            // is true only when getIsPlaying() is exactly 1; any other value sends false.
            CoreManager.getInstance().postAction(new Action
                            (TopLockScreenLogic.ACTION_LOCK_ON_TOP),
                    msg.getIsPlaying() == 1);
        }
    }

    private void reportTaskShow() {
        FridayUtil.reportLabelEvent("task_show_others", ConnectionInfoHelper.getInstance().getSubject());
    }


    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
