/*
 * Builds a login field from an inflated layout holding an icon, an EditText and an error label,
 * and draws an underline across the bottom. The underline colour shows the state: the hint colour
 * when unfocused, white when focused, and the error colour while an error is shown. showError sets
 * the error state. Focus changes are ignored during that state, and the first edit clears it
 * through updateFocusState. Subclasses add buttons, change input rules and override
 * updateFocusState and showError.
 */
package com.renvivex.eclass.login.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.login.R;

/**
 * <p>
 * [功能描述]：账号或密码输入区域
 */
public class UserLoginInputView extends FrameLayout {

    /**
     * Paint used by onDraw for the underline; its colour is the only visible sign of the focus or
     * error state.
     */
    private Paint linePaint;

    /**
     * Protected so that subclasses can change input type, filters and listeners after this
     * constructor has run.
     */
    protected EditText inputText;

    private TextView errorText;

    /**
     * While true, focus changes leave the error colour and the error label in place.
     */
    private boolean errorShown;

    public UserLoginInputView(Context context) {
        this(context, null, 0);
    }

    public UserLoginInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLoginInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        // FrameLayout skips onDraw by default, so without this the underline would never be drawn.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.login_input_view, this);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.login_hint_color));
        inputText = (EditText) findViewById(R.id.login_input_text_view);
        // Limits input to 8 characters; subclasses may replace this filter array.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        errorText = (TextView) findViewById(R.id.login_error_text_view);
        inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps an error visible when the user moves focus away without editing.
                if (!errorShown) {
                    updateFocusState(hasFocus);
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first edit after an error clears it and restores the focused style, since
                // the user is typing in this field.
                if (errorShown) {
                    updateFocusState(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Digits only by default; the captcha and password subclasses replace this type.
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputText.setHintTextColor(getResources().getColor(R.color.login_text_hint_color));
    }

    public void setHintText(int stringId) {
        inputText.setHint(stringId);
    }

    public void setImageRes(int resId) {
        // Looks the icon up on each call instead of caching it.
        ImageView icon = (ImageView) findViewById(R.id.login_input_image_view);
        icon.setImageResource(resId);
    }

    /**
     * Sets the error colour and label; the state lasts until the next text change.
     */
    public void showError(int errorStringRes) {
        errorShown = true;
        linePaint.setColor(getResources().getColor(R.color.login_error_color));
        errorText.setText(errorStringRes);
        errorText.setVisibility(VISIBLE);
    }

    public void requestInputFocus() {
        inputText.requestFocus();
    }

    public void setInput(String input) {
        inputText.setText(input);
        if (!TextUtils.isEmpty(input)) {
            // Puts the caret at the end of any non-empty text; for null or empty input the
            // selection is left alone.
            inputText.setSelection(inputText.getText().length());
        }
    }

    public String getInputText() {
        return inputText.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() > 0) {
            canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, linePaint);
        }
    }

    public void setKeyboardDoneListener(final IKeyboardDoneListener listener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (listener != null) {
            this.inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        listener.onDone();
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        listener.onNext();
                    }
                    // Returning true consumes every editor action, including those other than DONE
                    // and NEXT, so default IME handling such as moving focus does not run.
                    return true;
                }
            });
        }
    }

    /**
     * Sets the underline colour from focus, hides the error label, clears the error state and
     * redraws. It is called from the focus listener, from the text watcher after an error, and
     * from subclass overrides.
     */
    protected void updateFocusState(boolean hasFocus) {
        if (!hasFocus) {
            linePaint.setColor(getResources().getColor(R.color.login_hint_color));
        } else {
            linePaint.setColor(Color.WHITE);
        }
        errorText.setVisibility(GONE);
        errorShown = false;
        invalidate();
    }

    /**
     * 设置输入法的按键
     *
     * @param imeOptions 输入法的按键类型
     */
    public void setImeOptions(int imeOptions) {
        inputText.setImeOptions(imeOptions);
    }

    /**
     * 输入法点击按键的监听器，包括点击完成和下一步
     */
    public interface IKeyboardDoneListener {
        /**
         * 点击了完成
         */
        void onDone();

        /**
         * 点击下一步
         */
        void onNext();
    }
}
