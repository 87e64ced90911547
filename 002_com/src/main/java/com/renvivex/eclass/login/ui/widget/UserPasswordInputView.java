/*
 * Turns the login input into a password field with two end-aligned buttons: a clear button and a
 * show or hide toggle placed to its right. A text watcher shows both buttons while the field holds
 * text. Clicking the toggle switches between masked and plain text and keeps the caret in place.
 * The overrides hide the toggle while an error is shown and bring it back once the error clears,
 * if the field is not empty.
 */
package com.renvivex.eclass.login.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.renvivex.eclass.login.R;

/**
 * <p>
 * [功能描述]：密码输入框
 */
public class UserPasswordInputView extends UserLoginInputView implements View.OnClickListener {

    private ImageButton showPasswordButton;

    private ImageButton clearButton;

    /**
     * Tracks whether the password is currently shown in plain text; it starts false, matching the
     * masked transformation set in setupViews.
     */
    private boolean passwordVisible;

    public UserPasswordInputView(Context context) {
        this(context, null, 0);
    }

    public UserPasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        showPasswordButton = new ImageButton(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.content_student_show_password_button_size),
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        showPasswordButton.setLayoutParams(params);
        addView(showPasswordButton);
        showPasswordButton.setBackgroundColor(Color.TRANSPARENT);
        showPasswordButton.setOnClickListener(this);
        showPasswordButton.setImageResource(R.drawable.show_password_drawable);
        // Hidden until the field has text; afterTextChanged and updateFocusState show it later.
        showPasswordButton.setVisibility(GONE);

        clearButton = new ImageButton(getContext());
        FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.content_student_delete_button_size),
                FrameLayout.LayoutParams.MATCH_PARENT);
        cParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Both buttons are anchored right, so this margin moves the clear button to the left of
        // the toggle button.
        cParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.content_student_delete_password_button_margin_right);
        clearButton.setLayoutParams(cParams);
        addView(clearButton);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field also hides both buttons through the watcher below.
                inputText.setText("");
            }
        });
        clearButton.setImageResource(R.drawable.delete_account_drawable);

        // Replaces the parent's numeric type so that the field accepts any text and is treated as
        // a password.
        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Masks the characters explicitly; the toggle below swaps this transformation without
        // changing the input type.
        inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputText.setHintTextColor(getResources().getColor(R.color.login_text_hint_color));
        // Replaces the parent's 8-character filter, raising the limit to 16.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both buttons follow the text length together; an error later hides only the
                // toggle.
                if (s.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                    showPasswordButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                    showPasswordButton.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            showPasswordButton.setImageResource(R.drawable.hide_password_drawable);
            // Setting a transformation method moves the caret, so the old selection start is saved
            // here and restored afterwards.
            int selectionStart = inputText.getSelectionStart();
            // HideReturnsTransformationMethod shows the characters as typed, which reveals the
            // password.
            inputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            inputText.setSelection(selectionStart);
        } else {
            showPasswordButton.setImageResource(R.drawable.show_password_drawable);
            int selectionStart = inputText.getSelectionStart();
            inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputText.setSelection(selectionStart);
        }
    }

    @Override
    protected void updateFocusState(boolean hasFocus) {
        super.updateFocusState(hasFocus);
        // Shows the toggle again once the error clears, but only when there is text to reveal.
        if (showPasswordButton != null && inputText.getText().length() > 0) {
            showPasswordButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showError(int errorStringRes) {
        // The toggle is hidden while the error is shown; the clear button stays as it is.
        super.showError(errorStringRes);
        if (showPasswordButton != null) {
            showPasswordButton.setVisibility(GONE);
        }
    }
}
