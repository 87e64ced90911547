/*
 * One row for editing a view point: it shows the text, a length counter out of 9, and an optional
 * delete button, divider and repeat warning. Callers supply click handlers for the text and the
 * delete button and toggle the warning and actions. The view keeps no state beyond its child
 * views.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class ViewPointItemView extends LinearLayout {

    private TextView inputView;
    private TextView countText;
    private View deleteButton;
    private View divider;
    private View repeatTip;

    public ViewPointItemView(Context context) {
        this(context, null);
    }

    public ViewPointItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPointItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_point_item_view, this);
        repeatTip = findViewById(R.id.view_point_repeat_tip);
        countText = (TextView) findViewById(R.id.tvCount);
        inputView = (TextView) findViewById(R.id.view_point_input_view);
        divider = findViewById(R.id.view_point_item_divider);
        deleteButton = findViewById(R.id.view_point_item_view_delete);
    }

    /**
     * input must be non-null. Wide characters count two units and others one; the counter shows
     * the units halved, rounded up and capped at 9. Example: "ab" is 2 units and shows 1/9, "abc"
     * is 3 units and shows 2/9, and two wide characters are 4 units and show 2/9.
     */
    public void setViewPoint(String input) {
        inputView.setText(input);
        int count = 0;
        for (int i = 0; i < input.length(); i++) {
            count += isWideChar(input.charAt(i)) ? 2 : 1;
        }
        count = (count + 1) / 2;
        count = count > 9 ? 9 : count;
        countText.setText(count + "/9");
    }

    public void setTextClickListener(OnClickListener onClickListener) {
        inputView.setOnClickListener(onClickListener);
    }

    public boolean isInputEmpty() {
        return TextUtils.isEmpty(inputView.getText());
    }

    /**
     * 显示或隐藏删除按钮和分隔线
     */
    public void setActionsVisible(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    public void setDelClickListener(OnClickListener onClickListener) {
        deleteButton.setOnClickListener(onClickListener);
    }

    /**
     * Red text plus a visible tip marks a duplicate; false restores the normal color and hides the
     * tip.
     */
    public void setRepeatWarning(boolean repeat) {
        if (repeat) {
            inputView.setTextColor(getResources().getColor(R.color.red_fb));
            repeatTip.setVisibility(View.VISIBLE);
        } else {
            inputView.setTextColor(getResources().getColor(R.color.normal_text_color));
            repeatTip.setVisibility(GONE);
        }
    }

    /**
     * A character counts as wide if it lies in 0x4e00–0x9fa5 or if its encoding in the platform
     * default charset takes more than one byte.
     */
    private boolean isWideChar(char c) {
        return (c >= 0x4e00 && c <= 0x9fa5) || (String.valueOf(c).getBytes().length > 1);
    }
}
