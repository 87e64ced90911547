/*
 * RecyclerView decoration that puts the configured gap below every item and adds a fixed top gap
 * only above the item at adapter position 0.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述: 为每一项添加底部间距，并为第一项添加顶部间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int bottomSpace;

    public SpaceItemDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = bottomSpace;
        // The check uses the adapter index, not the child's index in the layout, so the top gap
        // follows the first data item; 16 is raw pixels, because Rect offsets are pixels.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 16;
        }
    }
}
