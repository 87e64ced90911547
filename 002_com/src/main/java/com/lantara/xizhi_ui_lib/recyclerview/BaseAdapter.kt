/*
 * Base RecyclerView adapter that adds one footer row after the data to show load-more status. Item
 * count and view type place the footer at the last position whenever there is data. Creation and
 * binding send that position to the footer view and every other position to the subclass's content
 * methods. If no footer was set, a DefaultFooterView is created lazily. The footer's state is kept
 * in mFooterState and pushed to the view both in setFooterState and on every footer bind.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * 支持上拉加载的Adapter
 */

abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Marks Int parameters that hold one of the STATE_ constants below.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class STATE

    companion object {
        /** 隐藏(正常状态) */
        const val STATE_HIDDEN=0
        /** 正在加载 */
        const val STATE_LOADING=1
        /** 没有更多数据 */
        const val STATE_NO_MORE=2
        /** 加载出错 */
        const val STATE_ERROR=3

        private var TYPE_FOOTER=Integer.MIN_VALUE
        private var TYPE_CONTENT=1
    }

    private var mOnItemClickListener:OnItemClickListener<T>? =null

    private var mData: MutableList<T> = ArrayList()

    //注意,[mFooterView]与[mFooterState]要配合使用
    private var mFooterView:BaseFooterView?=null
    //footer的viewType，更换footer view时改变，使RecyclerView为新的view创建holder
    private var mFooterType = TYPE_FOOTER
    /**
     * Re-applied on each footer bind, so the state survives view recycling and footer replacement.
     */
    private var mFooterState = STATE_HIDDEN

    fun getData(): List<T> {
        return mData
    }

    /**
     * A null list leaves the adapter empty. Otherwise the elements are copied into mData, so later
     * changes to the caller's list are not seen.
     */
    open fun setData(data: List<T>?) {
        data?.let {
            with(mData){
                clear()
                addAll(data)
            }
        } ?: run{
            mData= ArrayList()
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        //footer
        if (viewType == mFooterType) {
            //默认footer view
            if (mFooterView== null){
                mFooterView= DefaultFooterView.newInstance(viewGroup.context)
            }
            return BaseViewHolder(mFooterView!!)
        } else {
            //content
            return onCreateContentViewHolder(viewGroup, viewType)
        }
    }

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    abstract fun onBindContentViewHolder(holder: BaseViewHolder, position: Int)

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == mFooterType) {
            //footer
            (baseViewHolder.itemView as BaseFooterView).setState(mFooterState)
        } else {
            //content
            onBindContentViewHolder(baseViewHolder,position)
            // The listener is looked up at click time, so a listener set after binding still
            // receives clicks. The position and item are the ones captured when the row was bound.
            baseViewHolder.itemView.setOnClickListener {
                mOnItemClickListener?.let {
                    it.onItemClick(baseViewHolder.itemView,position,mData[position])
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 items, itemCount is 4, so position 3 gets mFooterType and positions 0 to
        // 2 get TYPE_CONTENT.
        return if (position == itemCount - 1)
            mFooterType
        else
            TYPE_CONTENT
    }

    override fun getItemCount(): Int {
        val size = mData.size
        // An empty list gets no footer row, so it shows nothing at all.
        return if (size > 0) size + 1 else size
    }


    /**
     * 添加数据
     */
    open fun addData(datas: List<T>?) {
        if (datas==null || datas.isEmpty()){
            return
        }
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * 设置底部的加载状态
     * [mFooterView]与[mFooterState]共同表示底部加载的状态
     */
    fun setFooterState(state: Int) {
        mFooterView?.setState(state)
        mFooterState = state
    }

    /**
     * 设置底部的view
     *
     * @param footerView 底部的view
     */
    fun setFooterView(footerView: BaseFooterView) {
        // A different view gets a new view type (the first change gives Integer.MIN_VALUE + 1), so
        // holders cached for the old footer are not reused.
        if (footerView !== mFooterView) mFooterType++
        mFooterView = footerView
        //修改了footerView，刷新布局
        notifyDataSetChanged()
    }

    /**
     * 设置底部view的点击事件
     */
    fun setFooterClickListener(listener: OnFooterClickListener) {
        // Only a footer view that already exists gets the listener. The listener receives the
        // state the view reports at click time.
        mFooterView?.apply {
            setOnClickListener {
                listener.onClick(mFooterView!!.getState())
            }
        }
    }

    /**
     * 添加item事件
     */
    fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        mOnItemClickListener=listener
    }

    interface OnItemClickListener<T> {
        fun onItemClick(itemView: View, position: Int, data: T)
    }

    interface OnFooterClickListener {
        fun onClick(@STATE currentState: Int)
    }
}
