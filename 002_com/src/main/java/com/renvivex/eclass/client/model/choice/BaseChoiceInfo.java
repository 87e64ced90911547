/*
 * Base for the question types shown here: single choice, multiple choice, judgment and score. It
 * stores the option count, task id and countdown, and each subclass supplies its mode, item size,
 * title and answer-array resource ids, column count, and the conversion of selected indexes into
 * the submitted answer string.
 */
package com.renvivex.eclass.client.model.choice;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.Size;

import java.io.Serializable;
import java.util.List;

public abstract class BaseChoiceInfo implements Serializable {

    //选项个数
    private int mCount;
    //发送任务的id
    private String mTaskId;

    //倒计时
    private int mCountdown;

    public BaseChoiceInfo(int count, String taskID, int countdown) {
        this.mCount = count;
        this.mTaskId = taskID;
        this.mCountdown = countdown;
    }

    //获取选项个数
    public int getCount() {
        return mCount;
    }

    //获取倒计时
    public int getCountdown() {
        return mCountdown;
    }

    //获取互动方式
    public abstract int getMode();

    public abstract Size getItemSize();

    //自定义标题
    public abstract int getTitleText();

    //选择类型：单选或多选
    public abstract int setSelectType();

    public int getResultText() {
        return R.string.choice_chosen_answer;
    }

    public int getItemTextSize() {
        return R.dimen.select_item_text_size;
    }

    /**
     * Returns 0 by default; the score type overrides it but also returns 0.
     */
    public int getHintText() {
        return 0;
    }


    public abstract int getAnswerItems();

    /**
     * Receives the label array and the selected indexes; each subclass decides how those indexes
     * become the submitted text.
     */
    public abstract String convertToCommitResult(String[] items, List<Integer> selected);

    public String getTaskId() {
        return mTaskId;
    }

    /**
     * 是否可以多次选择
     *
     * @return true : 每次提交的结果会在弹窗显示，支持多次选择，默认true
     * false:只在结果弹窗显示最新一次提交的作答结果，不支持多次选择
     */
    public boolean canBeReChoose() {
        return true;
    }

    //返回列的长短
    abstract public int getColumnCount();

}
