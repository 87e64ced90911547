package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renvivex.eclass.client.R;

/**
 * The simple competition's verdict on the student's answer: right or wrong.
 */
public class AnswerResultView extends AppCompatTextView {

    public AnswerResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResult(boolean right) {
        setText(right ? R.string.competition_answer_right : R.string.competition_answer_wrong);
        setBackgroundResource(right ? R.drawable.competition_choice_item_yes_bg
                : R.drawable.competition_choice_item_wrong_bg);
    }
}
