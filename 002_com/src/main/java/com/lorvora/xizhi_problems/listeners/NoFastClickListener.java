/*
 * A click listener base that drops a click when the shared throttle reports it too soon, and
 * otherwise forwards it to onNoFastClick.
 */
package com.lorvora.xizhi_problems.listeners;

import android.view.View;

import com.lorvora.xizhi_problems.utils.ProblemsLibClickUtil;

public abstract class NoFastClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ProblemsLibClickUtil.isFastClick()) return;
        onNoFastClick(v);
    }

    public abstract void onNoFastClick(View v);

}
