/*
 * Single-choice question: mode 0, single select, one column, sharing the selected items array and
 * choice item size with the multiple-choice type.
 */
package com.renvivex.eclass.client.model.choice;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.Size;

import java.util.List;

public class SingleChoiceInfo extends BaseChoiceInfo {

    public SingleChoiceInfo(int count, String arg, int countdown) {
        super(count, arg, countdown);
    }

    @Override
    public Size getItemSize() {
        Size question = new Size(
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_width),
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_height)
        );
        return question;
    }

    @Override
    public int getTitleText() {
        return R.string.single_selection;
    }

    @Override
    public int getAnswerItems() {
        return R.array.selected_items;
    }

    @Override
    public String convertToCommitResult(String[] items, List<Integer> selected) {
        // Submits the label at the first selected index, e.g. selected [1] over {A,B,C} gives "B";
        // an empty list throws.
        return items[selected.get(0)];
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int setSelectType() {
        return 0;
    }

}
