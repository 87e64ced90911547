/*
 * Covers its area with a tinted overlay showing a touch hint layout in which the drag and
 * double-click hints are hidden. A tap anywhere on it clears its children and removes it from its
 * parent, so the hint goes away after one tap.
 */
package com.renvivex.eclass.client.view.remotescreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivex.eclass.client.R;

public class IndicatorView extends FrameLayout implements View.OnClickListener {

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setWillNotDraw(false);
        setBackgroundColor(getResources().getColor(R.color.remote_screen_indicator_bg_color));
        setOnClickListener(this);
        View indicatorView = View.inflate(getContext(), R.layout.remote_screen_touch_hint, null);
        indicatorView.findViewById(R.id.remote_screenshot_indicator_drag).setVisibility(GONE);
        indicatorView.findViewById(R.id.remote_screenshot_indicator_double_click).setVisibility(GONE);
        addView(indicatorView);
    }

    @Override
    public void onClick(View v) {
        // Assumes the view is still attached, since the parent is cast to ViewGroup without a null
        // check.
        this.removeAllViews();
        ((ViewGroup) this.getParent()).removeView(this);
    }
}
