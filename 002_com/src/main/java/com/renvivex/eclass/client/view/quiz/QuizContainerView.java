/*
 * Hosts one quiz content view at a time below a fixed first child, shows that content's title in
 * the top bar, and shows short messages through the embedded ToastView. The child views are looked
 * up once in the constructor, so setContent and showToast depend on the inflated layout having
 * those ids.
 */
package com.renvivex.eclass.client.view.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.content.IQuizContent;

public class QuizContainerView extends FrameLayout {

    private TextView titleText;
    private LinearLayout contentContainer;
    private ToastView toastView;
    private TextView questionCountText;

    public QuizContainerView(Context context) {
        this(context, null, 0);
    }

    public QuizContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.quiz_container_layout, this);
        titleText = findViewById(R.id.quiz_container_top_bar_text);
        contentContainer = findViewById(R.id.content_container);
        toastView = findViewById(R.id.toast_view);
        questionCountText = findViewById(R.id.tvQuestionCount);
    }

    /**
     * Null content is ignored and the current content stays. Only index 1 is replaced, so the
     * layout's first child must stay at index 0. On a second call the earlier content view is
     * removed before the new one is added.
     */
    public void setContent(IQuizContent content) {
        if (content == null) {
            return;
        }
        // The first child is fixed; only the content view after it is replaced
        if (contentContainer.getChildCount() > 1) {
            contentContainer.removeViewAt(1);
        }
        titleText.setText(content.getTitle());
        // Makes the content view fill the container's width and height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.getView().setLayoutParams(params);
        contentContainer.addView(content.getView());
    }

    public void showToast(String text) {
        toastView.showText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the container itself are consumed, so they are not passed on to the
        // views behind it.
        return true;
    }
}
