/*
 * Shows one thumbnail row per BoardVO in a RecyclerView and keeps the highlighted row in step with
 * the full-screen board. Each row's PreviewItem gets the board and its index when bound. Tapping a
 * row highlights it and reports the new index to iPreviewLayout and iWriteBoard. Moves and
 * dismissals arrive through IMoveAndSwipedListener: the adapter updates its rows, then forwards
 * the change to the controller. currentPosition and lastCheckedViewHolder are shared by every
 * holder, so only one row stays highlighted.
 */
package com.renvivex.eclass.studentzone.ui.board.preview

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

class PreViewAdapter(private val contentRV: RecyclerView,
                     private val iWriteBoard: IDrawBoardsController,
                     private val iPreviewLayout: IPreviewLayout,
                     private var boardVOs: List<BoardVO>)
    : RecyclerView.Adapter<PreViewAdapter.ViewHolder>(), IMoveAndSwipedListener {


    /**
     * Index of the highlighted row, copied to iPreviewLayout whenever it changes.
     */
    var currentPosition = 0

    private var addItemPosition = 0

    private var dragListener: onStartDragListener? = null

    /**
     * The selected holder is dimmed again before another holder is highlighted, so only one
     * highlight shows at a time.
     */
    private var lastCheckedViewHolder: ViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_preview, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled view could still show the previous board, so it is reset to white until the
        // preview reloads.
        holder.preview.setImageResource(R.color.white)

        holder.preview.setBoardVO(boardVOs.get(position))
        holder.preview.setPosition(position)
        // Page numbers are one-based, e.g. position 0 shows "1".
        holder.pager_number.text = "${position + 1}"

        holder.itemView.setOnLongClickListener {
            dragListener?.startDrag(holder)
            // Returning false leaves the long click unconsumed after the drag is started.
            false
        }


        holder.currentIndex = position
        holder.itemView.setOnClickListener {
            holder.checkViewHolder()
        }

        holder.delete_img.setOnClickListener {
            holder.deleteViewHolder()
        }

        // The current row is highlighted at alpha 225; every other row loses its indicator and
        // delete button and is dimmed to 112.
        if (position == currentPosition) {
            holder.selectViewHolder()
        } else {
            holder.indicator.visibility = View.GONE
            holder.delete_img.visibility = View.GONE
            holder.preview.setAlpha(112)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val preview: PreviewItem = itemView.findViewById(R.id.preview_img)

        val delete_img: FrameLayout = itemView.findViewById(R.id.delete_img)
        var pager_number: TextView = itemView.findViewById(R.id.pager_number)
        val indicator: ImageView = itemView.findViewById(R.id.indicator)


        var currentIndex = 0


        fun deleteViewHolder() {
            // Taps on a row that is being removed or not yet laid out are ignored.
            if (adapterPosition == RecyclerView.NO_POSITION)
                return
            onItemDismiss(adapterPosition)
        }

        fun selectViewHolder() {
            if (null != lastCheckedViewHolder) {
                lastCheckedViewHolder?.delete_img?.visibility = View.GONE
                lastCheckedViewHolder?.indicator?.visibility = View.GONE
                lastCheckedViewHolder?.preview?.setAlpha(112)
            }
            indicator.visibility = View.VISIBLE
            delete_img.visibility = View.VISIBLE
            preview.setAlpha(225)
            lastCheckedViewHolder = this

        }

        //更换当前全屏白板
        fun checkViewHolder() {
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            selectViewHolder()
            // Tapping the current row again only restores its highlight; the callbacks fire only
            // when the index changes.
            if (currentPosition != adapterPosition) {
                currentPosition = adapterPosition
                iPreviewLayout.setCurrentPosition(currentPosition)
                iWriteBoard.selectBoard(adapterPosition)
                iPreviewLayout.updatePageNumberState()
            }
        }
    }


    override fun getItemCount(): Int {
        return boardVOs.size
    }

    //替换对应位置的白板
    fun refreshRecyclerView() {
        // childCount covers laid-out rows only; off-screen rows refresh when they are next drawn.
        val childCount = contentRV.childCount
        for (i in 0 until childCount) {
            // Walks the attached rows, whatever their adapter positions.
            val holder = contentRV.getChildViewHolder(contentRV.getChildAt(i))
            if (null != holder) {
                val viewHolder = holder as ViewHolder
                viewHolder.preview.refreshPreview()
            }
        }
    }

    //添加一页后 刷新当前position 之后的page number ，以及之前位置的指示器
    private fun refreshPagerNumberAndIndicator(position: Int) {
        val childCount = contentRV.childCount
        // Loops over every adapter position after the inserted one; rows that are not laid out
        // are skipped and get their number when bound.
        for (i in (position + 1) until itemCount) {
            val viewHolder = contentRV.findViewHolderForAdapterPosition(i) as? ViewHolder ?: continue
            viewHolder.pager_number.text = "${i + 1}"
            //为当前页下面的所有的indicator gone掉
            if (currentPosition != i) {
                viewHolder.indicator.visibility = View.GONE
            }
        }//for end
    }

    /**
     * Nothing changes, currentPosition included, unless the row at that position is laid out.
     */
    fun selectViewHolder(position: Int) {
        val holder = contentRV.findViewHolderForAdapterPosition(position)
        if (null != holder) {
            val viewHolder = holder as ViewHolder
            viewHolder.selectViewHolder()
            currentPosition = position
            iPreviewLayout.setCurrentPosition(currentPosition)
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        notifyItemMoved(fromPosition, toPosition)
        iWriteBoard.moveBoard(fromPosition, toPosition)
        // The highlight follows the dragged row, or the row it swapped with. E.g. with current 2,
        // a move from 3 to 2 makes current 3.
        if (currentPosition == fromPosition) {
            currentPosition = toPosition
        } else if (currentPosition == toPosition) {
            currentPosition = fromPosition
        }
        iPreviewLayout.setCurrentPosition(currentPosition)
        iPreviewLayout.updatePageNumberState()

        // Only the two rows passed in are relabelled: a move from 1 to 2 shows "2" and "3".
        getViewHolder(fromPosition).apply {
            pager_number.text = (fromPosition + 1).toString()
            preview.setPosition(fromPosition)
        }
        getViewHolder(toPosition).apply {
            pager_number.text = (toPosition + 1).toString()
            preview.setPosition(toPosition)
        }
        return true
    }

    /**
     * The row must be laid out; the cast is not checked.
     */
    private fun getViewHolder(position: Int): ViewHolder {
        val holder = contentRV.findViewHolderForAdapterPosition(position)
        return holder as ViewHolder
    }

    override fun onItemDismiss(position: Int) {
        boardVOs.let {
            // The last remaining board cannot be deleted.
            if (it.size <= 1) return
            //删时自动跳向过下一个 与前边 的item
            if (position > 0) {
                iPreviewLayout.previousWriteBoard()
            } else {
                iPreviewLayout.nextWriteBoard()
            }
            (position until it.size).forEach {
                (contentRV.findViewHolderForAdapterPosition(it) as? ViewHolder)?.apply {
                    var p = it - 1
                    if (p < 0) p = 0
                    pager_number.text = "$it"
                    preview.setPosition(p)
                }
            }
            // The row is removed from the list before the controller drops the board itself.
            notifyItemRemoved(position)
            iWriteBoard.removeBoard(position)
        }
        // The page-number state is refreshed even when the deletion was refused.
        iPreviewLayout.updatePageNumberState()

    }

    fun addItem(position: Int) {
        // The inserted page becomes current; later rows shift down and are renumbered.
        currentPosition = position
        notifyItemInserted(position)
        addItemPosition = position
        refreshPagerNumberAndIndicator(position)
    }

    interface onStartDragListener {
        fun startDrag(viewHolder: RecyclerView.ViewHolder)
    }
}
