/*
 * Renders a QuizResultContent on a white background: a hint line above a QuizResultNameListView.
 * showResult passes the race flag, hint, title and both lists down. It uses mSuccess both for the
 * hint color and for highlighting the first row.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.QuizResultContent;

public class QuizResultView extends FrameLayout {

    private QuizResultNameListView nameListView;
    private TextView userHintText;

    public QuizResultView(Context context) {
        this(context, null);
    }

    public QuizResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        inflate(getContext(), R.layout.quiz_result_layout, this);
        userHintText = (TextView) findViewById(R.id.quiz_result_user_hint_text);
        nameListView = (QuizResultNameListView) findViewById(R.id.quiz_result_user_name_list_view);
    }

    /**
     * 展示结果
     */
    public void showResult(QuizResultContent results, boolean isRace) {
        // Set first because the list's adapter reads the race flag when rows are bound.
        nameListView.setIsRaceQuestion(isRace);
        if (results.mSuccess) {
            userHintText.setTextColor(getResources().getColor(R.color.primary));
        } else {
            userHintText.setTextColor(getResources().getColor(R.color.textPrimary));
        }

        userHintText.setText(results.mUserHint);
        // An empty or null hint hides the text view instead of leaving blank space.
        userHintText.setVisibility(TextUtils.isEmpty(results.mUserHint) ? GONE : VISIBLE);
        // Normal-size rows, which also turns the title divider on.
        nameListView.setLargeText(false);
        nameListView.showNames(results.mListTitle, results.mNameList,results.mIdList, results.mSuccess);
    }

    public void resetSelection() {
        nameListView.setLargeText(false);
    }

    public void clear() {
    }

}
