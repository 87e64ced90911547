/*
 * Shows one thumbnail row per BoardVO in a RecyclerView and keeps the highlighted row, the page
 * numbers and the drawing boards in step. Clicks, long-press drags and delete buttons on each
 * ViewHolder lead into onItemClick, onItemMoved and onItemSwiped. These update selectedPosition,
 * ask IDrawBoardsController to select, move or remove the matching board, and report the current
 * position to IPreviewLayout. Rows already on screen are relabelled directly through
 * findViewHolderForAdapterPosition, next to the notify calls, so their visible numbers match
 * without a full rebind.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

/**
 * 功能描述：预览 Adapter
 */
class PreViewAdapter(
    private val contentRV: RecyclerView,
    private val iWriteBoard: IDrawBoardsController,
    private val iPreviewLayout: IPreviewLayout,
    private var boardVOs: List<BoardVO>
) : RecyclerView.Adapter<PreViewAdapter.ViewHolder>(), IMoveAndSwipedListener {
    /**
     * The holder currently drawn as highlighted; showSelected dims it before highlighting another
     * row, so only one row is highlighted by this path at a time.
     */
    private var selected: PreViewAdapter.ViewHolder? = null
    /**
     * Adapter index of the selected board; onBindViewHolder highlights the row at this index, and
     * clicks, moves, insertions and selectPosition change it.
     */
    var selectedPosition = 0
    private var insertedPosition = 0
    private var listener: PreViewAdapter.onStartDragListener? = null

    interface onStartDragListener {                                           // 长按开始拖拽的回调接口
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Its click handlers read adapterPosition, which is NO_POSITION while the row is being removed
     * or has not been laid out yet, so they return early in that case.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val previewItem = itemView.findViewById<PreviewItem>(R.id.preview_img)
        val deleteButton = itemView.findViewById<FrameLayout>(R.id.delete_img)
        val pageNumberText = itemView.findViewById<TextView>(R.id.pager_number)
        val indicatorView = itemView.findViewById<ImageView>(R.id.indicator)
        var itemPosition = 0

        fun onDeleteClick() {
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            onItemSwiped(adapterPosition)
        }

        /**
         * Moves the highlight: hides delete and indicator on the previous holder and sets its
         * alpha to 112, then shows both here at alpha 225. It does not touch selectedPosition;
         * callers set it.
         */
        fun showSelected() {
            selected?.deleteButton?.visibility = View.GONE
            selected?.indicatorView?.visibility = View.GONE
            selected?.previewItem?.setAlpha(112)
            indicatorView.visibility = View.VISIBLE
            deleteButton.visibility = View.VISIBLE
            previewItem.setAlpha(225)
            selected = this
        }

        fun onItemClick() {
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            showSelected()
            // Clicking the row that is already selected only re-highlights it; the board switch
            // and page-state update run only when the position changes.
            if (selectedPosition != adapterPosition) {
                selectedPosition = adapterPosition
                iPreviewLayout.setCurrentPosition(selectedPosition)
                iWriteBoard.selectBoard(adapterPosition)
                iPreviewLayout.updatePageNumberState()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_preview, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clears any image left from a recycled row before the new board and position are
        // attached.
        holder.previewItem.setImageResource(R.color.white)
        holder.previewItem.setBoardVO(boardVOs[position])
        holder.previewItem.setPosition(position)
        holder.pageNumberText.text = (position + 1).toString()
        // 为Item注入长按松手拖拽事件
        holder.itemView.setOnLongClickListener { v ->
            listener?.onStartDrag(holder)
            // Returning false leaves the long click unconsumed.
            return@setOnLongClickListener false
        }
        holder.itemPosition = position

        holder.itemView.setOnClickListener { holder.onItemClick() }
        holder.deleteButton.setOnClickListener { holder.onDeleteClick() }
        // Rebinding restores the highlight from selectedPosition; every other row is dimmed with
        // delete and indicator hidden.
        if (position == selectedPosition) {
            holder.showSelected()
        } else {
            holder.deleteButton.visibility = View.GONE
            holder.indicatorView.visibility = View.GONE
            holder.previewItem.setAlpha(112)
        }
    }

    override fun getItemCount() = boardVOs.size

    fun reloadPreviews() {
        // Walks the attached child views and reloads the preview of each one's holder.
        val childCount = contentRV.childCount
        for (i in 0 until childCount) {
            val viewHolder: PreViewAdapter.ViewHolder? =
                contentRV.getChildViewHolder(contentRV.getChildAt(i)) as PreViewAdapter.ViewHolder?
            if (viewHolder != null) {
                // loadBackground returns without loading when the item has no position set.
                viewHolder.previewItem?.loadBackground()
            }
        }
    }

    /**
     * Gives every row after position its 1-based number and hides indicators except on the
     * selected row. Positions with no attached holder are skipped.
     */
    private fun renumberAfter(position: Int) {
        val count = itemCount
        for (i in position + 1 until count) {
            // Example: after inserting at 2 in a five-row list, rows 3 and 4 show "4" and "5";
            // rows that are not attached are skipped.
            val viewHolder = contentRV.findViewHolderForAdapterPosition(i) as ViewHolder? ?: continue
            viewHolder.pageNumberText.text = (i + 1).toString()
            if (selectedPosition != i) { // 清空选中的视图的状态
                viewHolder.indicatorView.visibility = View.GONE
            }
        }
    }

    fun selectPosition(position: Int) {
        val holder = contentRV.findViewHolderForAdapterPosition(position)
        // Does nothing unless the position has an attached holder.
        if (holder != null) {
            (holder as ViewHolder).showSelected()
            // Unlike onItemClick, this path does not call selectBoard or updatePageNumberState.
            selectedPosition = position
            iPreviewLayout.setCurrentPosition(position)
        }
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean {
        // 更新数据集、高亮状态、序号
        notifyItemMoved(fromPosition, toPosition)
        iWriteBoard.moveBoard(fromPosition, toPosition)
        // The selection follows the swap. Example: selected 2 and moving 2→4 gives 4; selected 2
        // and moving 0→2 gives 0.
        if (selectedPosition == fromPosition) {
            selectedPosition = toPosition
        } else if (selectedPosition == toPosition) {
            selectedPosition = fromPosition
        }
        iPreviewLayout.setCurrentPosition(selectedPosition)
        iPreviewLayout.updatePageNumberState()
        // Relabels both ends of the move. The non-null cast in getViewHolderAt expects both
        // positions to have attached holders.
        getViewHolderAt(fromPosition).pageNumberText.text = (fromPosition + 1).toString()
        (getViewHolderAt(fromPosition)).previewItem.setPosition(fromPosition)
        getViewHolderAt(toPosition).pageNumberText.text = (toPosition + 1).toString()
        (getViewHolderAt(toPosition)).previewItem.setPosition(toPosition)
        return true
    }

    private fun getViewHolderAt(position: Int): ViewHolder {
        return contentRV.findViewHolderForAdapterPosition(position) as ViewHolder
    }

    /**
     * 删除 item 的回调方法
     */
    override fun onItemSwiped(position: Int) {
        // With only one board left, the delete is ignored.
        if (boardVOs.size <= 1) { // 不能让页面清空
            return
        }
        // Removing a later page steps back to the previous board; removing the first steps on to
        // the next.
        if (position > 0) {
            iPreviewLayout.previousWriteBoard()
        } else { // 如果删除的是第一个
            iPreviewLayout.nextWriteBoard()
        }
        // Once the row is removed, rows from position onward move up one. Row i therefore shows i,
        // its new 1-based number, and gets index i-1. Example: deleting 1 of 4 makes row 2 show
        // "2" and row 3 show "3".
        for (i in position until boardVOs.size) { // 更新序号
            val viewHolder = contentRV.findViewHolderForAdapterPosition(i) as ViewHolder? ?: continue
            viewHolder.pageNumberText.text = i.toString()
            viewHolder.previewItem.setPosition(if (i > 0) i - 1 else 0)
        }
        // The adapter is notified after the relabel; then the controller drops the board and the
        // page state is refreshed.
        notifyItemRemoved(position)
        iWriteBoard.removeBoard(position)
        iPreviewLayout.updatePageNumberState()
    }

    /**
     * Marks the new row as selected before notifying, so its bind highlights it; rows after it are
     * renumbered in place.
     */
    fun insertPreview(position: Int) {
        selectedPosition = position
        notifyItemInserted(position)
        insertedPosition = position
        renumberAfter(position)
    }

}
