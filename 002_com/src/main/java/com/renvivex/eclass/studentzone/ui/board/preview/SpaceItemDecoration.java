/*
 * RecyclerView item decoration that spaces items vertically: every item gets the configured gap
 * below it, and only the item at adapter position 0 also gets a fixed top offset of 16.
 */
package com.renvivex.eclass.studentzone.ui.board.preview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @description: item 之间隔
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = mSpace;
        //每个格子都设底部间距，第一个格子额外设顶部间距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 16;
        }

    }

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

}
