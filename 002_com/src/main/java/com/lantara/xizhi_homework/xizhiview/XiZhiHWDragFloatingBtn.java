/*
 * Floating button built on XiZhiHWDraggingBtn that supplies its own layout resource and adds no
 * rendering of its own.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lantara.xizhi_homework.R;

public class XiZhiHWDragFloatingBtn extends XiZhiHWDraggingBtn {
    public XiZhiHWDragFloatingBtn(Context context) {
        super(context);
    }

    public XiZhiHWDragFloatingBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XiZhiHWDragFloatingBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty, so nothing is changed on the view passed in.
     */
    @Override
    public void renderView(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.xizhi_hw_view_floating_btn;
    }
}
