package com.renvivex.eclass.studentzone.exercise.ui.board

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.renvivex.eclass.studentzone.exercise.ui.board.preview.IMoveAndSwipedListener

/**
 * Lets the board's page thumbnails be dragged to another place and swiped up or down to remove
 * the page (absent from the tree, written from PreviewLayout's call).
 */
class SimpleItemTouchHelper(private val listener: IMoveAndSwipedListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP or ItemTouchHelper.DOWN)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        listener.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onItemSwiped(viewHolder.adapterPosition)
    }
}
