/*
 * Judgment question: mode 2, single select, one column, using the judge items array and its own
 * item height resource.
 */
package com.renvivex.eclass.client.model.choice;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.Size;

import java.util.List;

public class JudgmentInfo extends BaseChoiceInfo {

    public JudgmentInfo(int count, String arg, int countdown) {
        super(count, arg, countdown);
    }

    @Override
    public Size getItemSize() {
        Size question = new Size(
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_width),
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_judge_question_list_item_height)
        );
        return question;
    }

    @Override
    public int getTitleText() {
        return R.string.judge_selection;
    }

    @Override
    public int getAnswerItems() {
        return R.array.judge_items;
    }

    @Override
    public String convertToCommitResult(String[] items, List<Integer> selected) {
        // Only the first selected index counts: index 0 submits "1" and any other index submits
        // "0"; an empty list throws IndexOutOfBoundsException.
        return selected.get(0) == 0 ? "1" : "0";
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public int setSelectType() {
        return 0;
    }

}
