/*
 * A GridView that measures its height as if unbounded, so every row is laid out at full height
 * inside a scrolling parent.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 专用于在ScrollView中使用完整展示所有条目
 */
public class XiZhiHWMyGridView extends GridView {
    public XiZhiHWMyGridView(Context context) {
        super(context);
    }

    public XiZhiHWMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XiZhiHWMyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 自定义mExpandSpec
        int mExpandMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // 重新测量
        super.onMeasure(widthMeasureSpec, mExpandMeasureSpec);
    }
}
