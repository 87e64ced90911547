package com.renvivex.eclass.client.view.exam;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

/**
 * One blank of a fill-in question in the class exam: its number and the text written into it
 * (through the exam's input panel, bound to the content view).
 */
public class FillInBlankView extends LinearLayout {

    private final TextView numberView;
    private final TextView contentView;

    public FillInBlankView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.exam_blank_background);
        numberView = new TextView(context);
        contentView = new TextView(context);
        contentView.setTextColor(getResources().getColor(R.color.textPrimary));
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setQuestionId(int id) {
        numberView.setText("(" + id + ") ");
    }

    public void setHint(CharSequence hint) {
        contentView.setHint(hint);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public TextView getContentView() {
        return contentView;
    }
}
