/*
 * Turns competition command messages into foreground notifications and, on a status message, opens
 * the competition screen. Messages arrive through ACTION_RECEIVE in handleUnBlockAction, and
 * handleReceivedMessage switches on the command id. Each id casts the message to its request type
 * and forwards either the whole message or one field under a matching action. After command 501
 * starts CompetitionDisplay, the logic sets mIsNotifyBlocked, and getBlockAction supplies
 * ACTION_BLOCK to BlockableLogic.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.CompetitionDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.competition.AllRankSummeryReq;
import com.renvivex.eclass.client.model.message.competition.CompetitionStatusReq;
import com.renvivex.eclass.client.model.message.competition.InTimeRankReq;
import com.renvivex.eclass.client.model.message.competition.QuestionListReq;
import com.renvivex.eclass.client.model.message.competition.SingleQuestionStatusReq;
import com.renvivex.eclass.client.model.message.competition.SwitchQuestionReq;

/**
 * 竞赛逻辑处理
 */
public class CompetitionLogic extends BlockableLogic {

    /**
     * Every action name below is TAG plus a suffix, so for example ACTION_RECEIVE is
     * "CompetitionLogic_receive" and cannot collide with another logic's names.
     */
    private static final String TAG = "CompetitionLogic";

    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_FINISH = TAG + "_finish";
    public static final String ACTION_START = TAG + "_start";
    public static final String ACTION_SINGLE_RANK = TAG + "_single_rank";
    public static final String ACTION_IN_TIME_RANK = TAG + "_in_time_rank";
    public static final String ACTION_SINGLE_STATUS = TAG + "_single_status";
    public static final String ACTION_ALL_RANK = TAG + "_all_rank";

    /**  随堂推送的目标。 */
    public static final String ACTION_EXAM_DATA = TAG + "_exam_data";

    /** 切题目标。 */
    public static final String ACTION_SWITCH_QUESTION = TAG + "_switch_question";

    public CompetitionLogic(CoreManager coreManager) {
        // All ten names are handed to BlockableLogic, including those this class only notifies to
        // the foreground and never handles itself.
        super(coreManager, ACTION_RECEIVE, ACTION_BLOCK, ACTION_FINISH, ACTION_START,
                ACTION_SINGLE_RANK, ACTION_IN_TIME_RANK, ACTION_SINGLE_STATUS, ACTION_ALL_RANK,
                ACTION_EXAM_DATA, ACTION_SWITCH_QUESTION);
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        // ACTION_RECEIVE is the only action acted on here, and params[0] must be a CommandMessage.
        if (action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) params[0]);
        }
    }

    private void handleReceivedMessage(CommandMessage message) {
        // Command type 15 counts as reflect mode. It is computed for every message but only read
        // by case 501.
        boolean isReflectMode = message.getCommandType() == 15;
        switch (message.getCommandId()) {

            case 501:
                // The bundle carries the status to the new display. A ver of 2 sets isSimpleMode
                // to true, and any other ver sets it to false.
                Bundle bundle = new Bundle();
                final CompetitionStatusReq statusReq = (CompetitionStatusReq) message;
                int state = statusReq.getState();
                String taskId = statusReq.getTaskId();
                bundle.putInt("state", state);
                bundle.putString("taskId", taskId);
                bundle.putBoolean("isReflectMode", isReflectMode);
                bundle.putBoolean("isSimpleMode",
                        statusReq.getVer() == 2);
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(),
                        bundle, CompetitionDisplay.class);
                mIsNotifyBlocked = true; // 收到竞赛引导消息后，进入竞赛流程，阻断其他可以启动Display的消息
                break;

            case 505:
                notifyForeGround(new Action(ACTION_SINGLE_RANK),
                        (SingleQuestionStatusReq) message);
                break;
            case 507:
                // The finish notification carries the command id itself, always 507 here, rather
                // than message content.
                notifyForeGround(new Action(ACTION_FINISH), message.getCommandId());
                break;
            case 504:
                // Cases 504 and 506 forward only the rank data, while 505 forwards the whole
                // SingleQuestionStatusReq.
                notifyForeGround(new Action(ACTION_IN_TIME_RANK),
                        ((InTimeRankReq) message).getRank());
                break;
            case 506:
                notifyForeGround(new Action(ACTION_ALL_RANK),
                        ((AllRankSummeryReq) message).getRanks());
                break;
            case 502:
                // 竞赛推送更新
                QuestionListReq listReq = (QuestionListReq) message;
                // A null question list is skipped the same way as an empty one.
                if (listReq.getQuestions() != null && !listReq.getQuestions().isEmpty()) {
                    // 题目列表为空时忽略
                    notifyForeGround(new Action(ACTION_EXAM_DATA), listReq);
                }
                break;
            case 503:
                // 竞赛切题
                SwitchQuestionReq switchReq = (SwitchQuestionReq) message;
                notifyForeGround(new Action(ACTION_SWITCH_QUESTION), switchReq);
                break;
            // Unknown command ids are dropped without any notification.
            default:
                break;
        }
    }

    @Override
    protected String getBlockAction() {
        // BlockableLogic reads this to learn which action name belongs to blocking for this logic.
        return ACTION_BLOCK;
    }
}
