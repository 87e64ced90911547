/*
 * Extends the numeric login input with a clear button anchored at the end edge. A text watcher
 * shows the button while the field holds text and hides it when the field is empty. Clicking the
 * button empties the field, and that change runs the same watcher, which hides the button again.
 */
package com.renvivex.eclass.login.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.renvivex.eclass.login.R;

/**
 * <p>
 * [功能描述]：个人账号输入框
 */
public class UserAccountInputView extends UserLoginInputView implements View.OnClickListener {

    private ImageButton clearButton;

    public UserAccountInputView(Context context) {
        this(context, null, 0);
    }

    public UserAccountInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAccountInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        clearButton = new ImageButton(getContext());
        // The button width comes from a dimension resource, and it fills the full height of the
        // input area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.content_student_delete_button_size),
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        clearButton.setLayoutParams(params);
        addView(clearButton);
        // A negative right margin of half the margin dimension pushes the button outward past the
        // end edge. For example, a 20 px dimension gives -10 px. The params object is the one
        // already attached, so the change applies at the next layout.
        params.rightMargin = -(getResources().getDimensionPixelSize(R.dimen.content_student_delete_password_button_margin_right) / 2);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also triggers afterTextChanged, which hides this button.
                inputText.setText("");
            }
        });
        clearButton.setImageResource(R.drawable.delete_account_drawable);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the current length, so deletes, pastes and setInput calls all
                // update the button.
                if (s.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
