/*
 * Detects when scrolling stops with the last item fully shown, then calls onScrollToBottom, which
 * subclasses supply. onScrolled records the last completely visible position for the current
 * layout manager. onScrollStateChanged compares that position with the item count once scrolling
 * goes idle.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

abstract class RecyclerViewScrollToBottomListener : RecyclerView.OnScrollListener(),ScrollToBottomListener{
    private var lastCompletelyVisibleItemPosition:Int=0
    /**
     * Allocated once with the first span count seen and reused on every scroll.
     */
    private var lastCompletelyVisiblePositions:IntArray?=null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is StaggeredGridLayoutManager){
            if (lastCompletelyVisiblePositions==null){
                lastCompletelyVisiblePositions= IntArray(layoutManager.spanCount)
            }
            layoutManager.findLastCompletelyVisibleItemPositions(lastCompletelyVisiblePositions!!)
            lastCompletelyVisibleItemPosition = getMaxPosition(lastCompletelyVisiblePositions!!)
        }else if(layoutManager is GridLayoutManager){
            lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        }else if(layoutManager is LinearLayoutManager){
            lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        }else{
            // Any layout manager outside these three families throws on the first scroll.
            throw RuntimeException("Unsupported LayoutManager.")
        }
    }

    /**
     * Example: positions [4, 7, 6] from three spans give 7.
     */
    private fun getMaxPosition(positions:IntArray):Int{
        var maxPosition=positions[0]
        for (i in 1 until positions.size){
            if (positions[i]>maxPosition){
                maxPosition=positions[i]
            }
        }
        return maxPosition
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = recyclerView.layoutManager!!
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && visibleItemCount > 0 && lastCompletelyVisibleItemPosition >= totalItemCount - 1) {
            onScrollToBottom()
        }
    }

}
