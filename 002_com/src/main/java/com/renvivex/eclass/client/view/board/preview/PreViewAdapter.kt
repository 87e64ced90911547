/*
 * Drives a RecyclerView of page thumbnails backed by a WriteBoardsManager. Each bound row gets its
 * position, a page label, click, long-press and delete handlers, and is registered with the
 * manager as a preview. Tapping a row, or binding the manager's current page, highlights that row
 * and dims the holder kept in currentHolder. Drag moves and swipes arrive through
 * IMoveAndSwipedListener: the adapter notifies the RecyclerView, changes the manager's pages,
 * relabels the attached holders in place and calls iPreviewLayout.prepare(). refreshPreviews and
 * renumberFrom step the manager's currentPosition while they walk the attached children, then
 * restore it.
 */
package com.renvivex.eclass.client.view.board.preview

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.board.drawboard.IWriteBoards
import com.renvivex.eclass.studentzone.exercise.ui.board.preview.IMoveAndSwipedListener
import com.renvivex.eclass.client.board.preview.IPreviewLayout
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager

/**
 * Shows one thumbnail per page. The row count comes from writeBoardsManager.getShapeVOCount(), not from
 * list_bitmap, so the two can differ in size.
 */
class PreViewAdapter(
    private val list_bitmap: List<Bitmap>,
    private val contentRV: RecyclerView,
    private val iWriteBoard: IWriteBoards,
    private val iPreviewLayout: IPreviewLayout,
    private val writeBoardsManager: WriteBoardsManager
) : RecyclerView.Adapter<PreViewAdapter.ViewHolder>(), IMoveAndSwipedListener {

    /**
     * Gets startDrag on a long press; while it is null, a long press does nothing.
     */
    private var dragListener: onStartDragListener? = null

    /**
     * Holder currently drawn as selected; select() un-highlights it before marking a new one.
     */
    private var currentHolder: ViewHolder? = null

    private var insertedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_preview_client, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Resets the image to white so a recycled view does not show another page's picture before
        // its own preview loads.
        holder.previewItem.setImageResource(R.color.white)
        holder.previewItem.writeBoardsManager = writeBoardsManager
        holder.previewItem.setPosition(i)
        holder.pageNumber.text = (i + 1).toString()
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                dragListener?.startDrag(holder)
                // Returning false leaves the long press unconsumed.
                return false
            }
        })
        holder.setPosition(i)
        holder.itemView.setOnClickListener { holder.onItemClick() }
        holder.deleteButton.setOnClickListener { holder.deleteItem() }
        // Re-selecting the manager's current page on bind keeps currentHolder pointing at a holder
        // that is on screen.
        if (i == writeBoardsManager.currentPosition) holder.select()
        // The manager skips a preview it already holds, so a rebound holder is not added twice.
        this.writeBoardsManager.addPreview(holder.previewItem)
    }

    override fun getItemCount(): Int {
        return writeBoardsManager.getShapeVOCount()
    }

    /**
     * Looks up adapter positions 0 through childCount-1. With 5 attached children it previews
     * pages 0–4, whatever rows are actually visible. Positions with no holder are skipped, but the
     * page counter still advances so it stays equal to the loop index.
     */
    fun refreshPreviews() {
        val currentPosition = writeBoardsManager.currentPosition
        // preview() loads the manager's current page, so step the current page along with the children
        writeBoardsManager.currentPosition = 0

        val childCount = contentRV.childCount
        for (i in 0 until childCount) {
            val childViewHolder = contentRV.findViewHolderForAdapterPosition(i)
            if (childViewHolder != null) {
                (childViewHolder as ViewHolder).previewItem.preview()
            }
            ++writeBoardsManager.currentPosition
        }
        writeBoardsManager.currentPosition = currentPosition
    }


    /**
     * Relabels positions i+1 to childCount-1 as position+1 and hides the indicator on every one
     * except the saved current page. For example, with i=2 and 6 children, positions 3, 4 and 5
     * get labels 4, 5 and 6. The cast needs an attached holder at each of those positions.
     */
    private fun renumberFrom(i: Int) {
        val currentPosition = writeBoardsManager.currentPosition
        writeBoardsManager.currentPosition = 0

        val childCount = contentRV.childCount
        for (position in i + 1..childCount -1) {
            val viewHolder =
                contentRV.findViewHolderForAdapterPosition(position) as ViewHolder
            viewHolder.pageNumber.text = (position + 1).toString()
            if (currentPosition != position) {
                viewHolder.indicator.visibility = View.GONE
            }
            ++writeBoardsManager.currentPosition
        }
        writeBoardsManager.currentPosition = currentPosition
    }

    /**
     * Highlights only; the manager's current page is left unchanged. Positions at or past the
     * child count, or with no attached holder, are ignored.
     */
    fun selectItem(i: Int) {
        val findViewHolderForAdapterPosition = contentRV.findViewHolderForAdapterPosition(i)
        if (i >= contentRV.childCount || findViewHolderForAdapterPosition == null) {
            return
        }
        findViewHolderForAdapterPosition as ViewHolder
        findViewHolderForAdapterPosition.select()
    }

    /**
     * Swaps the two pages in the manager, then relabels and re-points the holders found at i and
     * i2. Moving 0 to 1 labels them 1 and 2. Returning true accepts the move.
     */
    override fun onItemMoved(i: Int, i2: Int): Boolean {
        notifyItemMoved(i, i2)
        writeBoardsManager.swap(i, i2)
        iPreviewLayout.prepare()
        this.getViewHolder(i).pageNumber.setText((i + 1).toString())
        this.getViewHolder(i2).pageNumber.setText((i2 + 1).toString())
        var holder =
            contentRV.findViewHolderForAdapterPosition(i) as ViewHolder
        holder.previewItem.setPosition(i)
        holder = contentRV.findViewHolderForAdapterPosition(i2) as ViewHolder
        holder.previewItem.setPosition(i2)
        return true
    }

    private fun getViewHolder(i: Int): ViewHolder {
        return contentRV.findViewHolderForAdapterPosition(i) as ViewHolder
    }

    override fun onItemSwiped(i: Int) {
        // The last remaining page can never be removed.
        if (writeBoardsManager.getShapeVOCount() <= 1){
            return
        }
        if (i > 0) {
            iPreviewLayout.refresh()
        } else {
            iPreviewLayout.release()
        }

        // The count is read before removeAt, so it still includes the page being removed.
        val count = writeBoardsManager.getShapeVOCount()
        // Shifts each holder from i onward down by one. Removing index 1 of 4 gives the holders at
        // 1, 2 and 3 labels 1, 2 and 3 and preview positions 0, 1 and 2. Each of these positions
        // must have an attached holder.
        for (position in i..count - 1) {
            val viewHolder =
                getViewHolder(position)
            viewHolder.pageNumber.setText(position.toString())
            viewHolder.previewItem.setPosition(if (position > 0) position - 1 else 0)
        }
        // The RecyclerView is notified before the manager drops the page, then the layout
        // re-prepares for the new current state.
        notifyItemRemoved(i)
        writeBoardsManager.removeAt(i)
        iPreviewLayout.prepare()
    }

    /**
     * The manager is not changed here. It must already hold the new page, or getItemCount will not
     * agree with the insertion notice.
     */
    fun insertItem(position: Int) {
        notifyItemInserted(position)
        insertedPosition = position
        renumberFrom(position)
    }

    /**
     * Wraps one item_preview_client row. Handlers check adapterPosition against -1 (no position)
     * so that taps on a row being removed are ignored.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val previewItem: PreviewItem
        val deleteButton: FrameLayout
        val pageNumber: TextView
        val indicator: ImageView
        private var position: Int = 0

        init {
            previewItem = itemView.findViewById(R.id.preview_img)
            deleteButton = itemView.findViewById(R.id.delete_img)
            pageNumber = itemView.findViewById(R.id.pager_number)
            indicator = itemView.findViewById(R.id.indicator)
        }

        fun setPosition(i: Int) {
            position = i
        }

        fun deleteItem() {
            if (adapterPosition == -1) {
                return
            }
            // Deleting goes through the same path as a swipe, including the refusal to remove the
            // last page.
            this@PreViewAdapter.onItemSwiped(adapterPosition)
        }

        /**
         * Only alpha values differ between the states: 112 when dimmed, 225 when selected. The
         * delete button and indicator are visible only on the selected row.
         */
        fun select() {
            currentHolder?.also {
                it.deleteButton.visibility = View.GONE
                it.indicator.visibility = View.GONE
                it.previewItem.setAlpha(112)
            }

            indicator.visibility = View.VISIBLE
            deleteButton.visibility = View.VISIBLE
            previewItem.setAlpha(225)
            currentHolder = this
        }

        /**
         * Always highlights the row. The page switch, setPenSize and prepare run only when the
         * tapped page is not already current.
         */
        fun onItemClick() {
            if (adapterPosition == -1) {
                return
            }
            select()
            if (writeBoardsManager.currentPosition != adapterPosition) {
                writeBoardsManager.currentPosition = adapterPosition
                iWriteBoard.setPenSize(adapterPosition)
                iPreviewLayout.prepare()
            }
        }
    }

    /**
     * Implemented outside the adapter to begin a drag for the long-pressed holder.
     */
    interface onStartDragListener {
        fun startDrag(viewHolder: RecyclerView.ViewHolder?)
    }
}
