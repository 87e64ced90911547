/*
 * Listens for command type 18 messages posted as ACTION_RECEIVE. Command id 501 opens the vote
 * display with the request's type, task id and data, and 502 posts ACTION_FINISH to close it. Of
 * the three action names it defines, only ACTION_RECEIVE is handed to BlockableLogic.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.StudentVoteDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.StudentVoteRequest;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.log.loglib.FLog;

import java.io.Serializable;

public class StudentVoteLogic extends BlockableLogic {
    private static final String TAG = "StudentVoteLogic";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_FINISH = TAG + "_finish";
    public static final String ACTION_RECEIVE = TAG + "_receive";

    public StudentVoteLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... extras) {
        if (action.equals(ACTION_RECEIVE)) {
            CommandMessage sourceMessage = (CommandMessage) extras[0];
            // Other command types that reach this action belong to other logic and are skipped.
            if (sourceMessage.getCommandType() == 18) {
                handleReceivedMessage(sourceMessage);
            }
        }
    }

    private void handleReceivedMessage(CommandMessage sourceMessage) {
        FLog.info(TAG, "handleReceivedMessage: " + sourceMessage.getCommandId() + " ; " + (int) sourceMessage.getCommandType());

        if (sourceMessage.getCommandId() == 501) {
            StudentVoteRequest request = (StudentVoteRequest) sourceMessage;
            Bundle bundle = new Bundle();
            bundle.putInt("key_type", request.getType());
            bundle.putString("key_task_id", request.getTaskId());
            // The data is cast to Serializable so it can travel in the bundle; whatever getData()
            // returns must implement it, or the cast throws ClassCastException.
            bundle.putSerializable("key_data", (Serializable) request.getData());
            DisplayContextHelper.getInstance().startDisplay(
                    EClassModule.getContext(),
                    bundle,
                    StudentVoteDisplay.class);
        } else if(sourceMessage.getCommandId() == 502) {
            notifyForeGround(new Action(ACTION_FINISH));
        }
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }
}
