/*
 * Wraps an inflated layout holding rv, srl and an empty-state group behind one view. Construction
 * registers a single scroll listener that forwards to whichever ScrollToBottomListener was set
 * last, and gives rv a default LinearLayoutManager. Callers attach the adapter and listeners, then
 * toggle the refresh spinner or empty view themselves.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.lantara.xizhi_ui_lib.R
import kotlinx.android.synthetic.main.xizhi_recyclerview_layout_refreshrecyclerview.view.*

class RefreshRecyclerView(context: Context, attr: AttributeSet? = null)
        : FrameLayout(context, attr) {

    // Null until setOnScrollToBottomListener is called; bottom-reached events before that are
    // dropped by the safe call.
    private var mOnScrollToBottomListener: ScrollToBottomListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.xizhi_recyclerview_layout_refreshrecyclerview, this, true)

        rv.addOnScrollListener(object : RecyclerViewScrollToBottomListener() {
            override fun onScrollToBottom() {
                mOnScrollToBottomListener?.onScrollToBottom()
            }
        })

        rv.layoutManager = LinearLayoutManager(context)
        srl.setColorSchemeResources(R.color.colorPrimary)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        rv.adapter = adapter
    }

    // Passing null, or nothing, installs a fresh LinearLayoutManager.
    fun setLayoutManager(manager: LinearLayoutManager? = null) {
        rv.layoutManager = manager ?: LinearLayoutManager(context)
    }

    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener){
        srl.setOnRefreshListener(listener)
    }

    fun setOnScrollToBottomListener(listener: ScrollToBottomListener){
        mOnScrollToBottomListener = listener
    }

    fun showRefresh(){
        srl.isRefreshing = true
    }

    fun dismissRefresh(){
        srl.isRefreshing = false
    }

    fun setupEmptyView(imgRes: Int, tipRes: Int){
        tv_empty.text = resources.getString(tipRes)
        iv_empty.setImageResource(imgRes)
    }

    fun showEmptyView(show: Boolean){
        // Swaps visibility so exactly one of ll_empty and rv is shown at a time.
        ll_empty.visibility = if(show) View.VISIBLE else View.GONE
        rv.visibility = if(show) View.GONE else View.VISIBLE
    }
}
