package com.lorvora.xizhi_problems.listeners;

import android.view.View;

/**
 * index and position differ because one adapter row holds several options.
 */
public interface OnItemClickListener {

    /**
     * @param index    被点击选项的索引
     * @param view     触发点击的View
     * @param position 接口所在的适配器的位置
     */
    void onItemClick(int index, View view, int position);
}
