package com.lantara.xizhi_course.utils

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller

/**
 * TopLayoutManager's smooth scroller: the target item ends at the top (or start) of the list.
 */
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
