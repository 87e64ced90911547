/*
 * Presents choice questions as quiz content by wrapping a ChoiceContentView built from a
 * BaseChoiceInfo. The title comes from the info, and destroy and action calls go straight to the
 * view. On finish, the view's commit, re-choose and skip counters are each reported as an event
 * tagged by the info's mode.
 */
package com.renvivex.eclass.client.view.quiz.content;

import android.content.Context;
import android.view.View;

import com.renvivex.eclass.client.model.choice.BaseChoiceInfo;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.view.quiz.content.view.ChoiceContentView;

import java.util.HashMap;
import java.util.Map;

public class ChoiceContent implements IQuizContent {
    private ChoiceContentView contentView;
    private BaseChoiceInfo choiceInfo;

    public ChoiceContent(Context context, BaseChoiceInfo choiceInfo) {
        this.choiceInfo = choiceInfo;
        this.contentView = new ChoiceContentView(context, choiceInfo.getCount(), choiceInfo);
    }

    @Override
    public int getTitle() {
        return choiceInfo.getTitleText();
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onFinish() {
        // These counters are totals since the view was built and nothing resets them, so calling
        // onFinish again repeats the same numbers.
        reportEvent(choiceInfo.getMode(), "answer_question", contentView.getSummitCount());
        reportEvent(choiceInfo.getMode(), "answer_choose_again", contentView.getReChooseCount());
        reportEvent(choiceInfo.getMode(), "skip_title", contentView.getSkipCount());
    }

    private void reportEvent(int mode, String action, int topicNum) {
        // A zero count sends nothing. For example, mode 1 with 2 re-chooses sends
        // answer_choose_again with topic_num 2; any mode other than 0, 1 or 2 leaves topic_type
        // empty.
        if (topicNum == 0) {
            return;
        }
        String topicType = "";
        switch (mode) {
        case 0:
            topicType = "单选题";
            break;
        case 1:
            topicType = "多选题";
            break;
        case 2:
            topicType = "判断题";
            break;
        default:
            break;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topic_type", topicType);
        params.put("topic_num", topicNum);
        FridayUtil.reportMapEvent(action, params);
    }

    @Override
    public void onDestroy() {
        contentView.onDestroy();
    }

    @Override
    public void handleAction(int action, Object data) {
        contentView.handleAction(action, data);
    }
}
