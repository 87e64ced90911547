/*
 * Provides a vertical list of question rows followed by one footer row, where subclasses create
 * and bind the question views and this adapter manages the footer. The adapter reports one more
 * position than there are questions. The last position maps to the footer type and is backed by a
 * single shared container. Attaching to a RecyclerView stores it and registers a scroll listener.
 * Both binding and that listener show the footer only when it is enabled and the list has been
 * scrolled; otherwise binding hides it and sets its height to 1.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.annotation.CallSuper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.renvivex.eclass.studentzone.vo.exercise.ErrorQuestionItemVO

class QuestionsRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * View type ids returned by getItemViewType; any type other than the footer is created through
     * onCreateItemViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_FOOTER = 1
    }

    init {
        // The adapter's isScrolled casts the layout manager to LinearLayoutManager, so it relies
        // on this manager being in place.
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context)
    }

    abstract class Adapter<VH : RecyclerView.ViewHolder>(
        val context: Context, val questions: ArrayList<ErrorQuestionItemVO>
    ) : RecyclerView.Adapter<VH>() {

        /**
         * Number of questions only, without the extra footer position counted by getItemCount.
         */
        val entityCount get() = questions.size

        /**
         * The footer position gets a freshly built empty item instead of an index error; with 3
         * questions, position 3 returns a new ErrorQuestionItemVO.
         */
        fun getItem(position: Int): ErrorQuestionItemVO = if (position >= questions.size) {
            ErrorQuestionItemVO()
        } else {
            questions[position]
        }

        /**
         * Always at least 1, because an empty list still has the footer at position 0.
         */
        override fun getItemCount(): Int = questions.size + 1

        override fun getItemViewType(position: Int): Int = if (position >= questions.size) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = when (viewType) {
            // Every footer holder wraps the same footerViewContainer instance, and the anonymous
            // holder is cast unchecked to VH.
            VIEW_TYPE_FOOTER -> object : RecyclerView.ViewHolder(footerViewContainer) {
                    init {
                        itemView.layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                } as VH
            else -> onCreateItemViewHolder(parent)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            when (getItemViewType(position)) {
                VIEW_TYPE_ITEM -> onBindItemViewHolder(holder, position)
                VIEW_TYPE_FOOTER -> {
                    // Visibility and height follow the same test, so a disabled footer, or one
                    // bound before the list has moved, is made GONE with a layout height of 1.
                    footerViewContainer.visibility =
                            if (footerViewEnabled && isScrolled()) View.VISIBLE else View.GONE
                    footerViewContainer.layoutParams.height =
                            if (footerViewEnabled && isScrolled()) ViewGroup.LayoutParams.WRAP_CONTENT else 1
                }
            }
        }

        abstract fun onCreateItemViewHolder(parent: ViewGroup): VH

        abstract fun onBindItemViewHolder(holder: VH, position: Int)

        private var recyclerView: RecyclerView? = null
        private var footerViewContainer: RelativeLayout = RelativeLayout(context)
        private var footerViewEnabled = false
        /**
         * Only reveals the footer, when scrolling settles with it on screen; hiding is left to
         * binding and setFooterViewEnabled.
         */
        private val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isScrolled() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The footer is the last position, so with 5 questions itemCount is 6 and the
                    // footer is visible when the last visible position is 5. A non-linear manager
                    // yields NO_POSITION (-1), giving 0, which never matches because itemCount is
                    // at least 1.
                    if (findLastVisibleItemPosition(recyclerView.layoutManager!!) + 1 == itemCount) {
                        //最后一行可见
                        if (footerViewEnabled) {
                            footerViewContainer.visibility = View.VISIBLE
                            footerViewContainer.layoutParams.height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            }
        }

        /**
         * Subclasses that override this must call super, or the scroll listener that reveals the
         * footer is never registered.
         */
        @CallSuper
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView
            recyclerView.addOnScrollListener(onScrollListener)
        }

        /**
         * Clearing the stored view makes isScrolled return false and stops setFooterViewEnabled
         * from touching the container until the adapter is attached again.
         */
        @CallSuper
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = null
            recyclerView.removeOnScrollListener(onScrollListener)
        }

        private fun findLastVisibleItemPosition(layoutManager: RecyclerView.LayoutManager): Int =
            when (layoutManager) {
                is LinearLayoutManager -> {
                    layoutManager.findLastVisibleItemPosition()
                }
                else -> RecyclerView.NO_POSITION
            }

        /**
         * Replaces any previous footer content; passing null leaves the container empty.
         */
        fun setFooterView(footerView: View?) {
            footerViewContainer.removeAllViews()
            footerView?.let {
                footerViewContainer.addView(
                    footerView, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }

        /**
         * The change is applied at once only while attached, scrolled and idle. Otherwise it shows
         * at the next footer bind, or, when enabling, once scrolling next settles with the footer
         * visible.
         */
        fun setFooterViewEnabled(enabled: Boolean) {
            footerViewEnabled = enabled
            if (isScrolled()) {
                recyclerView?.apply {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        footerViewContainer.visibility = if (enabled) View.VISIBLE else View.GONE
                        footerViewContainer.layoutParams?.height =
                                if (enabled) ViewGroup.LayoutParams.WRAP_CONTENT else 1
                    }
                }
            }
        }

        /**
         * Estimates the scroll offset from the first visible child, treating every row as that
         * child's height. At position 0, a 100 px child whose decorated bottom is 70 gives
         * 1*100-70 = 30, so the list counts as scrolled, while an unmoved list gives 100-100 = 0.
         * It returns false when detached or when there are no children.
         */
        private fun isScrolled(): Boolean {
            val recyclerView = recyclerView ?: return false
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val childAt = recyclerView.getChildAt(0)
            val firstIndex = manager.findFirstVisibleItemPosition()
            childAt ?: return false
            val scrollY = (firstIndex + 1) * childAt.height - manager.getDecoratedBottom(childAt)
            return scrollY > 0
        }
    }
}
