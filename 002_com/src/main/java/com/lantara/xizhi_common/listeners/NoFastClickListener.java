/*
 * Click listener base that drops clicks ClickUtil.isFastClick reports as too quick and passes
 * every other click to onNoFastClick.
 */
package com.lantara.xizhi_common.listeners;

import android.view.View;

import com.lantara.xizhi_common.utils.ClickUtil;

public abstract class NoFastClickListener implements View.OnClickListener {



    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }else{

            onNoFastClick(v);
        }
    }

    public abstract void onNoFastClick(View v);
}
