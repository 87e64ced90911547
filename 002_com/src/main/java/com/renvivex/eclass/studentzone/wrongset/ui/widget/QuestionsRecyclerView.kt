/*
 * A vertical RecyclerView with overscroll effects off, plus a base adapter that adds one footer
 * row after the questions. Subclasses supply the question rows; the base sends the last position
 * to a shared RelativeLayout footer, whose content comes from setFooterContent. The footer is
 * shown only when load-more is enabled and the list has scrolled away from its top. It is updated
 * when the row is bound, when setLoadMoreEnabled is called while scrolling is idle, and when
 * scrolling stops with the footer in view. The adapter remembers its attached RecyclerView so it
 * can register its scroll listener and measure the scroll.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO

class QuestionsRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RecyclerView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * The view type of the footer row; question rows use 0.
         */
        const val TYPE_EMPTY = 1
    }

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        // isContentScrollable casts this layout manager to LinearLayoutManager, so any other
        // manager set later would throw there.
        layoutManager = LinearLayoutManager(context)
    }

    abstract class Adapter<VH : ViewHolder>(val context: Context, val questions: ArrayList<ErrorQuestionItemVO>) : RecyclerView.Adapter<VH>() {
        private var loadMoreEnabled = false
        /**
         * This listener only ever shows the footer and never hides it.
         */
        private val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isContentScrollable()) {
                    if (newState == SCROLL_STATE_IDLE){
                        val lastItemPosition = findLastVisibleItemPosition(recyclerView.layoutManager!!)
                        // A last visible position of itemCount-1 means the footer is on screen.
                        // Example: 10 questions give itemCount 11, so the footer appears when
                        // position 10 is visible.
                        if ((lastItemPosition + 1 == itemCount) and loadMoreEnabled) {
                            footerView.visibility = View.VISIBLE
                            footerView.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            }
        }

        /**
         * A single instance is placed inside every footer ViewHolder that this adapter creates.
         */
        private var footerView = RelativeLayout(context)

        private var recyclerView: RecyclerView? = null

        abstract fun onCreateItemViewHolder(parent: ViewGroup): VH

        abstract fun onBindItemViewHolder(holder: VH, position: Int)

        fun getQuestionCount(): Int {
            return questions.size
        }

        override fun getItemCount(): Int {
            // The extra slot is the footer, so an empty list still reports one item.
            return questions.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // 若position 为最后一个 则认为是加载更多view 为普通 item 否则为正常item
            return if (position >= questions.size) TYPE_EMPTY else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
            // Wraps the shared footer view at full width.
            TYPE_EMPTY -> object : ViewHolder(footerView) {
                init {
                    itemView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
            } as VH
            else -> onCreateItemViewHolder(parent)
        }

        override fun onBindViewHolder(holder: VH, position: Int) = when(getItemViewType(position)) {
            TYPE_EMPTY -> {
                // A hidden footer is GONE and its height is also set to 1.
                footerView.visibility = if (loadMoreEnabled && isContentScrollable()) View.VISIBLE else View.GONE
                footerView.layoutParams.height = if (loadMoreEnabled && isContentScrollable()) RelativeLayout.LayoutParams.WRAP_CONTENT else 1
            }
            else -> onBindItemViewHolder(holder, position)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // isContentScrollable and setLoadMoreEnabled need this reference. It is cleared on
            // detach, which makes both skip their work.
            this.recyclerView = recyclerView
            recyclerView.addOnScrollListener(scrollListener)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = null
            recyclerView.removeOnScrollListener(scrollListener)
        }

        private fun findLastVisibleItemPosition(layoutManager: LayoutManager): Int {
            return if (layoutManager is LinearLayoutManager) {
                layoutManager.findLastVisibleItemPosition()
            } else {
                -1
            }
        }

        fun setFooterContent(view: View?) {
            // Replaces any earlier content; passing null leaves the footer empty.
            footerView.removeAllViews()
            if (view != null) {
                footerView.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            }
        }

        fun setLoadMoreEnabled(enabled: Boolean) {
            loadMoreEnabled = enabled
            // The footer changes at once only while the list is idle and scrolled. Otherwise the
            // next bind or scroll stop applies the new flag.
            if (isContentScrollable() && (recyclerView != null) && (recyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE)) {
                footerView.visibility = if (enabled) View.VISIBLE else View.GONE
                footerView.layoutParams?.height = if (enabled) RelativeLayout.LayoutParams.WRAP_CONTENT else 1
            }
        }

        private fun isContentScrollable(): Boolean {
            if (recyclerView == null)
                return false
            val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
            val view = recyclerView!!.getChildAt(0)
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // Compares (first visible position + 1) × the first child's height with that child's
            // decorated bottom. Example: at rest, position 0 with height 200 and a 20px top gap
            // gives a bottom of 220, and 200-220 < 0 gives false. After 50px of scrolling the
            // bottom is 170, and 30 > 0 gives true.
            return if (view == null) false else (firstVisibleItemPosition + 1) * view.height - layoutManager.getDecoratedBottom(view) > 0
        }
    }
}
