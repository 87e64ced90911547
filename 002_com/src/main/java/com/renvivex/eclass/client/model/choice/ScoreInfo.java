/*
 * Scoring question: mode 7, single select, shown in two columns with its own text size, item size
 * and result text. The chosen score label is submitted as is, and re-choosing is turned off.
 */
package com.renvivex.eclass.client.model.choice;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.Size;

import java.util.List;

public class ScoreInfo extends BaseChoiceInfo {

    public ScoreInfo(int count, String arg) {
        // Takes no countdown argument; the base class always receives 0.
        super(count, arg, 0);
    }

    @Override
    public int getItemTextSize() {
        return R.dimen.quiz_score_text_size;
    }

    @Override
    public int getResultText() {
        return R.string.choice_chosen_score;
    }

    @Override
    public Size getItemSize() {
        Size score = new Size(
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_score_list_item_width),
                EClassModule.getContext().getResources().getDimensionPixelSize(R.dimen.quiz_score_list_item_height)
        );
        return score;
    }

    @Override
    public int getTitleText() {
        return R.string.score_question;
    }

    @Override
    public int getAnswerItems() {
        return R.array.scores_items;
    }

    @Override
    public String convertToCommitResult(String[] items, List<Integer> selected) {
        // Submits the label at the first selected index, e.g. selected [3] with "8" at index 3
        // gives "8"; an empty list throws.
        return items[selected.get(0)];
    }

    @Override
    public boolean canBeReChoose() {
        // Unlike the base default, only the latest submission is shown and choosing again is not
        // supported.
        return false;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getHintText() {
        return 0;
    }

    @Override
    public int getMode() {
        return 7;
    }

    @Override
    public int setSelectType() {
        return 0;
    }

}
