package com.renvivex.eclass.client.view.board

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.renvivex.eclass.client.board.preview.IMoveAndSwipedListener

/**
 * Lets the page thumbnails be dragged to another place (long press) and swiped up or down to
 * remove the page.
 */
class SimpleItemTouchHelper(private val listener: IMoveAndSwipedListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP or ItemTouchHelper.DOWN)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        listener.onSwipe(viewHolder.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onMove(viewHolder.adapterPosition)
    }
}
