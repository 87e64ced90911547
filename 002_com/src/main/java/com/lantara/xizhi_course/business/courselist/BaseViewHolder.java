/*
 * This is a plain RecyclerView holder that only wraps the item view, for both content rows and
 * footer rows.
 */
package com.lantara.xizhi_course.business.courselist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 基础ViewHolder类。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
