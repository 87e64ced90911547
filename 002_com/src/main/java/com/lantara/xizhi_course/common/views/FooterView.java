/*
 * Builds a list footer that shows one of three states: hidden, a spinner with a loading hint, or a
 * no-more hint without a spinner. newInstance inflates the layout, fills in default hint strings
 * from resources when no UiData is given, and starts the view GONE. Callers then drive it through
 * setState, which reads the hint text from the current UiData. setText and showProgressBar change
 * the child views directly, and the next setState call overwrites what they set.
 */
package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantara.xizhi_course.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FooterView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView textView;
    private UiData mUiData;
    private int mState;

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the parent's width and wraps the height of its content.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With attachToRoot true, the layout's children go inside this FrameLayout, which is why
        // findViewById below finds them on this view.
        LayoutInflater.from(context).inflate(R.layout.xizhi_topic_common_layout_footer, this, true);

        progressBar = (ProgressBar) findViewById(R.id.footer_progressbar);
        textView = (TextView) findViewById(R.id.footer_tip);
    }

    public static FooterView newInstance(Context context, UiData uiData) {
        FooterView view = new FooterView(context);
        // Without caller data, both hints come from the app's string resources.
        if (uiData == null) {
            Resources res = context.getResources();
            uiData = new FooterView.UiData(res.getString(R.string.xizhi_common_loading),
                    res.getString(R.string.xizhi_common_no_more));
        }
        view.mUiData = uiData;
        // The footer starts hidden until setState shows it.
        view.setVisibility(GONE);
        return view;
    }

    public void setUiData(UiData uiData) {
        mUiData = uiData;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The loading and no-more states read mUiData, so newInstance or setUiData must have set it
     * first. Any value other than the three constants is stored in mState but changes nothing on
     * screen.
     */
    public void setState(@STATE int state) {
        mState = state;
        switch (mState) {
            case STATE_HIDDEN:
                setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(mUiData.mLoadingHint);
                break;
            case STATE_NO_MORE:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                textView.setText(mUiData.mNoMoreHint);
                break;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE {
    }

    public static class UiData {
        public String mLoadingHint, mNoMoreHint;

        public UiData(String loadingHint, String noMoreHint) {
            mLoadingHint = loadingHint;
            mNoMoreHint = noMoreHint;
        }
    }

}
