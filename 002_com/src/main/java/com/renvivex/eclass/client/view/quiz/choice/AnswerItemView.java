/*
 * A centred TextView cell for one answer option that swaps its background and text colour between
 * normal and selected resources, and keeps its own selected flag for ISelectorItemView.
 */
package com.renvivex.eclass.client.view.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class AnswerItemView extends TextView implements ISelectorItemView {

    /**
     * Separate from View's built-in selected state; only setItemSelected changes it.
     */
    private boolean selected;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setIncludeFontPadding(false);
        setTextColor(getResources().getColor(R.color.textPrimary));
        setGravity(Gravity.CENTER);
        // getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid scaling it
        // a second time.
        setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.quiz_choice_question_text_size)
        );
        setBackgroundResource(R.drawable.answer_item_normal);
    }

    @Override
    public void setItemSelected(boolean selected) {
        if (selected) {
            setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.drawable.answer_item_selected);
        } else {
            setBackgroundResource(R.drawable.answer_item_normal);
            setTextColor(getResources().getColor(R.color.textPrimary));
        }
        this.selected = selected;
    }

    @Override
    public boolean isItemSelected() {
        return selected;
    }
}
