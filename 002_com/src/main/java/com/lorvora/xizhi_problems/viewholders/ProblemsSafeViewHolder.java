package com.lorvora.xizhi_problems.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of any row other than the question (the adapter's other view types): it shows its
 * layout as it is.
 */
public class ProblemsSafeViewHolder extends RecyclerView.ViewHolder {

    public ProblemsSafeViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind() {
    }
}
