/*
 * Click listener that drops taps which ClickUtil.isFastClick judges too close together and passes
 * the rest to onNoFastClick, so subclasses implement that method instead of onClick.
 */
package com.lantara.xizhi_course.listeners;

import android.view.View;

import com.lantara.xizhi_course.common.utils.ClickUtil;

/**
 *
 * Method： 快速点击事件-屏蔽
 * 用法：替代OnClickListener的方法
 */
public abstract class  NoFastClickListener implements View.OnClickListener{

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) {
            //如果短时间内多次点击就return
            return;
        }

        onNoFastClick(view);
    }

    /**
     * 第一次点击后，不得再点的方法
     */
    public abstract  void onNoFastClick(View view);
}
