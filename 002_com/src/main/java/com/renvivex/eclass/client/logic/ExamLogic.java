/*
 * Turns exam command messages into displays. A start with at least one question opens the student
 * exam display or the reflector display, chosen by the command type, and passes the task id, used
 * time, total count-down and questions in a Bundle. A quit is sent to the foreground as the finish
 * action for the matching display type, and photo and cancel actions are relayed unchanged.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.ClassExamDisplay;
import com.renvivex.eclass.client.display.ClassExamReflectorDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.classexam.ClassExamRequest;

import java.io.Serializable;

public class ExamLogic extends BlockableLogic {
    private static final String TAG = "ExamLogic";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_FINISH = TAG + "_finish";
    public static final String ACTION_REFLECTOR_FINISH = TAG + "_reflector_finish";
    public static final String ACTION_PHOTO = TAG + "_photo";
    public static final String ACTION_CANCEL = TAG + "_cancel";
    /**
     * Bundle keys for the exam data; the displays opened below receive them.
     */
    public static final String TASK_ID = "task_id";
    public static final String EXAM_USED_TIME = "exam_used_time";
    public static final String EXAM_DATA = "exam_data";
    public static final String EXAM_TOTAL_COUNT_DOWN = "EXAM_TOTAL_COUNT_DOWN";

    public ExamLogic(CoreManager coreManager) {
        // Registers the actions handled here; finish and reflector-finish are included even though
        // this class only emits them.
        super(coreManager, ACTION_RECEIVE, ACTION_BLOCK, ACTION_FINISH, ACTION_REFLECTOR_FINISH,
            ACTION_PHOTO, ACTION_CANCEL);
    }

    @Override protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    @Override protected void handleUnBlockAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) params[0]);
        } else if (action.equals(ACTION_PHOTO)) {
            notifyForeGround(action, params);
        } else if (action.equals(ACTION_CANCEL)) {
            notifyForeGround(action);
        }
    }

    private void handleReceivedMessage(CommandMessage msg) {
        switch (msg.getCommandId()) {
            // class exam start
            case 501:
                ClassExamRequest request = (ClassExamRequest) msg;
                // A start with null or empty questions is ignored, so no display opens and the
                // block flag keeps its value.
                if (request.getQuestions() == null || request.getQuestions().isEmpty()) {
                    return;
                }
                byte type = msg.getCommandType();
                // 12: exam on the student display, 14: exam on the reflector display
                if (type == 12) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TASK_ID, request.getTaskId());
                    bundle.putInt(EXAM_USED_TIME, request.getUsedTime());
                    bundle.putInt(EXAM_TOTAL_COUNT_DOWN, request.getTotalCountDown());
                    // The question list is cast to Serializable, so it must implement Serializable
                    // or a ClassCastException is thrown.
                    bundle.putSerializable(EXAM_DATA, (Serializable) request.getQuestions());
                    DisplayContextHelper
                        .getInstance()
                        .startDisplay(EClassModule.getContext(), bundle, ClassExamDisplay.class);
                    // The flag is set only when a display was started; command types other than 12
                    // and 14 do nothing.
                    mIsNotifyBlocked = true;
                } else if (type == 14) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TASK_ID, request.getTaskId());
                    bundle.putInt(EXAM_USED_TIME, request.getUsedTime());
                    bundle.putInt(EXAM_TOTAL_COUNT_DOWN, request.getTotalCountDown());
                    bundle.putSerializable(EXAM_DATA, (Serializable) request.getQuestions());
                    DisplayContextHelper
                        .getInstance()
                        .startDisplay(EClassModule.getContext(), bundle, ClassExamReflectorDisplay.class);
                    mIsNotifyBlocked = true;
                }
                break;
            // class exam quit
            case 502:
                // Command ids other than 501 and 502 are ignored.
                quitExam(msg);
                break;
        }
    }

    private void quitExam(CommandMessage msg) {
        byte type = msg.getCommandType();
        // Type 14 ends the reflector display and type 12 the student display, mirroring the start,
        // and the quit message is passed on; other types are ignored.
        if (type == 14) {
            notifyForeGround(new Action(ACTION_REFLECTOR_FINISH), msg);
        } else if (type == 12) {
            notifyForeGround(new Action(ACTION_FINISH), msg);
        }
    }
}
