/*
 * Adds a fixed vertical gap between calendar list items by giving every item except the first a
 * top offset taken from the calendar_item_space dimension.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.myzone.R

class CalendarSpaceItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        // An item with no adapter position (-1) keeps zero offsets.
        if (position > -1) {
            if (position != 0) {
                outRect.set(0, context.resources.getDimensionPixelOffset(R.dimen.calendar_item_space), 0, 0)
            }
        }
    }
}
