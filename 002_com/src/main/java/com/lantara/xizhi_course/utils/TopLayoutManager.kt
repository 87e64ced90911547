/*
 * Adds nothing to LinearLayoutManager except how a smooth scroll starts. Each call to
 * smoothScrollToPosition builds a fresh TopSmoothScroller aimed at the requested position. The
 * constructor defaults are a vertical, non-reversed layout.
 */
package com.lantara.xizhi_course.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * <pre>
 * desc   : 滚动到顶部的LayoutManager
 * </pre>
 */
class TopLayoutManager @JvmOverloads constructor(
    context: Context,
    @RecyclerView.Orientation orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        // Position -1 is clamped to 0, so the scroller's target is never negative; any other
        // value, even one past the end, is passed through as is.
        val linearSmoothScroller = TopSmoothScroller(recyclerView.context).apply {
            // 前面没有内容时，position可能是-1
            targetPosition = if (position == -1) 0 else position
        }
        // The LayoutManager stops any smooth scroll still running before this one starts.
        startSmoothScroll(linearSmoothScroller)
    }
}
