/*
 * Base click listener that drops any click ClickUtil.isFastClick() flags as too quick and passes
 * every other click to onNoFastClick, which subclasses implement.
 */
package com.lorvora.xizhi_wrongquestion.common.listenters;

import android.view.View;

import com.lantara.xizhi_common.utils.ClickUtil;

/*
* 防止快速点击
* */
public abstract class NoFastClickListener implements View.OnClickListener {

    public abstract void onNoFastClick(View v);

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        onNoFastClick(v);
    }
}
