/*
 * Passes a click on to onNoFastClick only when ClickUtil.isFastClick reports that it did not come
 * too soon after an earlier one.
 */
package com.lantara.xizhi_homework.listeners;

import android.view.View;

import com.lantara.xizhi_homework.utils.ClickUtil;

public abstract class NoFastClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        onNoFastClick(v);
    }

    public abstract void onNoFastClick(View v);
}
