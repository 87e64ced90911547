/*
 * A vertical row for one quiz question, showing its number and, once answered, its answer text.
 * The text colours and the size of the number depend on two things: the selected flag and whether
 * an answer is shown. setAnswerText reads the flag, and setItemSelected reads the answer's
 * visibility. Because each reads state the other sets, either call order ends with matching
 * colours.
 */
package com.renvivex.eclass.client.view.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class QuestionListItem extends LinearLayout implements ISelectorItemView {

    private TextView titleView;
    private TextView answerView;
    /**
     * Read by setAnswerText to pick colours, so it must be current before the answer is bound.
     */
    private boolean selected;

    public QuestionListItem(Context context) {
        this(context, null);
    }

    public QuestionListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the layout into this row, which lets the findViewById calls below find the
        // title and answer views.
        inflate(getContext(), R.layout.question_list_item_layout_client, this);
        titleView = (TextView) findViewById(R.id.item_title);
        answerView = (TextView) findViewById(R.id.item_answer);
    }

    public void setNumber(int number) {
        titleView.setText(String.valueOf(number));
    }

    public void setAnswerText(String answer) {
        // A null answer means the question is unanswered: the number is drawn large and the answer
        // line is hidden.
        if (answer == null) {
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.quiz_question_list_num_text_size_big)
            );
            titleView.setTextColor(getResources().getColor(
                    selected ? R.color.primary : R.color.textPrimary
            ));
            answerView.setTextColor(getResources().getColor(
                    selected ? R.color.primary : R.color.textPrimary
            ));
            // GONE also frees the answer's space, and setItemSelected treats this visibility as
            // the "no answer" signal.
            answerView.setVisibility(GONE);
        } else {
            if (selected) {
                titleView.setTextColor(getResources().getColor(R.color.primary));
                answerView.setTextColor(getResources().getColor(R.color.primary));
            } else {
                // An answered, unselected row shows the number in the secondary colour and the
                // answer in the primary text colour.
                titleView.setTextColor(getResources().getColor(R.color.secondary_text_color));
                answerView.setTextColor(getResources().getColor(R.color.textPrimary));
            }
            titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.quiz_question_list_num_text_size_small)
            );
            answerView.setVisibility(VISIBLE);
            answerView.setText(answer);
        }
    }

    @Override
    public void setItemSelected(boolean selected) {
        // Skipping an unchanged state keeps the colours that setAnswerText already applied.
        if (selected == this.selected) {
            return;
        }
        if (selected) {
            int color = getResources().getColor(R.color.primary);
            titleView.setTextColor(color);
            answerView.setTextColor(color);
            setBackgroundResource(R.drawable.question_list_item_selected);
        } else {
            int color = getResources().getColor(R.color.textPrimary);
            titleView.setTextColor(color);
            answerView.setTextColor(color);
            // The title colour set just above is overridden so a deselected row matches
            // setAnswerText: secondary colour when an answer is shown, primary text colour when it
            // is not.
            if (answerView.getVisibility() == View.VISIBLE) {//有答案
                titleView.setTextColor(getResources().getColor(R.color.secondary_text_color));
            } else {//无答案
                titleView.setTextColor(getResources().getColor(R.color.textPrimary));
            }
            setBackgroundResource(R.color.transparent);
        }
        this.selected = selected;
    }

    @Override
    public boolean isItemSelected() {
        return selected;
    }
}
