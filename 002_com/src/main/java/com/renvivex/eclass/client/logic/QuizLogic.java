package com.renvivex.eclass.client.logic;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.model.message.quiz.BaseQuizRequest;
import com.renvivex.eclass.client.model.message.quiz.EnterQuizRequest;
import com.renvivex.eclass.client.model.message.quiz.ShowScreenRequest;
import com.renvivex.eclass.client.model.message.quiz.StudentListRequest;
import com.renvivex.eclass.client.utils.FridayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards quiz commands to the foreground. Among the registered actions, only ACTION_TOAST and
 * ACTION_RECEIVE are acted on here.
 */
public class QuizLogic extends BlockableLogic {
    private static final String TAG = QuizLogic.class.getSimpleName();

    public static final String ACTION_TOAST = TAG + "_toast";
    public static final String ACTION_ENTER = TAG + "_enter";
    public static final String ACTION_EXIT = TAG + "_exit";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_MODEL_START = TAG + "_model_start";
    public static final String ACTION_MODEL_SHOW_QUESTION_RESULT = TAG + "_model_show_question_result";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_SHOW_REMOTE_SCREEN = TAG + "_show_remote_screen";
    public static final String ACTION_SHOW_STUDENT_LIST_INFORMATION = TAG + "_show_student_list_information";
    public static final String ACTION_SHOW_STUDENT_ANSWER = TAG + "_show_student_answer";
    public static final String ACTION_SHOW_ALL_STUDENT_ANSWER = TAG + "_show_all_student_answer";

    public QuizLogic(CoreManager coreManager) {
        super(coreManager, ACTION_TOAST, ACTION_ENTER, ACTION_EXIT, ACTION_RECEIVE, ACTION_BLOCK,
                ACTION_MODEL_SHOW_QUESTION_RESULT, ACTION_MODEL_START, ACTION_SHOW_REMOTE_SCREEN,
                ACTION_SHOW_STUDENT_LIST_INFORMATION, ACTION_SHOW_STUDENT_ANSWER, ACTION_SHOW_ALL_STUDENT_ANSWER);
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... objects) {
        if (action.equals(ACTION_TOAST)) {
            notifyForeGround(action, objects);
        } else if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((BaseQuizRequest) objects[0]);
        }
    }

    private void handleReceivedMessage(BaseQuizRequest commandMessage) {
        switch (commandMessage.getCommandId()) {
            // The foreground receiver must read the arguments in this order: mode, count, taskId,
            // countdown. mIsNotifyBlocked is set only after this enter notice has gone out.
            case 501:
                notifyForeGround(new Action(ACTION_ENTER), commandMessage.getMode(),
                        ((EnterQuizRequest) commandMessage).getCount(), commandMessage.getTaskId(), ((EnterQuizRequest) commandMessage).getCountdown());
                mIsNotifyBlocked = true;
                break;
            // Closes the quiz and also forwards the same message to QuizScoreLogic, which shows a
            // score when the command type is 2.
            case 516:
                notifyForeGround(new Action(ACTION_EXIT), commandMessage.getMode());
                notifyOtherLogic(new Action(QuizScoreLogic.ACTION_RECEIVE), commandMessage);
                break;
            case 502:
                notifyForeGround(new Action(ACTION_EXIT), commandMessage.getMode());
                break;
            // An empty url clears any remote screen before the model starts.
            case 503:
                notifyForeGround(new Action(ACTION_SHOW_REMOTE_SCREEN), "");
                notifyForeGround(new Action(ACTION_MODEL_START), commandMessage.getMode());
                break;
            // Reports the subject current at receipt time; it is null-or-stale if no status
            // message has set it yet.
            case 509:
                notifyForeGround(new Action(ACTION_SHOW_REMOTE_SCREEN), ((ShowScreenRequest) commandMessage).getUrl());
                final Map<String, Object> params = new HashMap<>();
                params.put("subject", ConnectionInfoHelper.getInstance().getSubject());
                FridayUtil.reportMapEvent("pad_typical_answer_receive", params);
                break;
            case 506:
                notifyForeGround(new Action(ACTION_MODEL_SHOW_QUESTION_RESULT),
                        commandMessage.getMode(),
                        ((StudentListRequest) commandMessage).getSuccessStudents(),
                        ((StudentListRequest) commandMessage).isEnd(),
                        ((StudentListRequest) commandMessage).getStudents());
                break;
            case 507:
                notifyForeGround(new Action(ACTION_SHOW_STUDENT_LIST_INFORMATION), commandMessage.getMode(),
                        ((StudentListRequest) commandMessage).getStudents());
                break;
            case 508:
                notifyForeGround(new Action(ACTION_SHOW_STUDENT_ANSWER), commandMessage);
                break;
            case 510:
                notifyForeGround(new Action(ACTION_SHOW_ALL_STUDENT_ANSWER), commandMessage);
                // Any other command id is dropped without notice.
                break;
        }
    }
}
