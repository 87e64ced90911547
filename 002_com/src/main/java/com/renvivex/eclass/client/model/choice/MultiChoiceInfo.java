/*
 * Multiple-choice question: mode 1, select type 1, one column, using the shared selected items
 * array and choice item size. Its answer is every chosen label joined together.
 */
package com.renvivex.eclass.client.model.choice;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.Size;

import java.util.List;

public class MultiChoiceInfo extends BaseChoiceInfo {

    public MultiChoiceInfo(int count, String arg, int countdown) {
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
        return R.string.multi_selection;
    }

    @Override
    public int getAnswerItems() {
        return R.array.selected_items;
    }

    @Override
    public String convertToCommitResult(String[] items, List<Integer> selected) {
        StringBuilder stringBuilder = new StringBuilder();
        // Appends labels in the order of the selected list with no separator, e.g. items {A,B,C,D}
        // with selected [2,0] give "CA". An empty selection gives "", and an index outside the
        // array throws.
        for (Integer index : selected) {
            stringBuilder.append(items[index]);
        }
        return stringBuilder.toString();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public int setSelectType() {
        return 1;
    }

}
