/*
 * Shows one pull-to-refresh question list per entry in questionsAdapters, as pages of a pager.
 * Each page is a FrameLayout holding a SmartRefreshLayout that wraps a QuestionsRecyclerView, with
 * an ErrorTipsView centred on top and hidden at first. Pages 0, 1 and 2 send refresh and load-more
 * requests to the wrong, grasp and superior lists of one QuestionsViewModel, which is shared
 * through the hosting activity. Each page's refresh layout and error view are kept by position so
 * that callers can reach them later through getRefreshLayout and getErrorTipsView.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.viewmodel.QuestionsViewModel

import java.util.ArrayList

class QuestionsPagerAdapter(
    private val context: Context,
    private val questionsAdapters: ArrayList<QuestionsRecyclerViewAdapter>
) :
    PagerAdapter() {
    /**
     * One decoration object is added to every page's list.
     */
    private val itemDecoration = SpaceItemDecoration()
    /**
     * Filled by instantiateItem and read by getErrorTipsView; put replaces any earlier view stored
     * for the same position.
     */
    private val errorTipsViews = SparseArray<ErrorTipsView?>()
    private val refreshLayouts = SparseArray<SmartRefreshLayout?>()
    /**
     * The context must be a FragmentActivity, or this cast throws when the adapter is built; the
     * view model is scoped to that activity.
     */
    private val questionsViewModel =
        ViewModelProviders.of(
            context as FragmentActivity,
            ViewModelFactory.getInstance()
        ).get(
            QuestionsViewModel::class.java
        )

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val refreshLayout = SmartRefreshLayout(context).apply {
            setBackgroundColor(Color.WHITE)
            setDisableContentWhenRefresh(true)
            setDisableContentWhenLoading(true)
            setEnableScrollContentWhenLoaded(false)
            setRefreshHeader(
                TimelineRefreshLayoutHeader(
                    context
                )
            )
            setRefreshFooter(RefreshLayoutFooter(context))
            // The listener captures this page's position, so each page refreshes only its own
            // list; positions above 2 do nothing.
            setOnRefreshListener {
                when (position) {
                    0 -> {
                        questionsViewModel.refreshWrongQuestions()
                    }
                    1 -> {
                        questionsViewModel.refreshGraspQuestions()
                    }
                    2 -> {
                        questionsViewModel.refreshSuperiorQuestions()
                    }
                    else -> {
                    }
                }
            }
            setOnLoadMoreListener {
                when (position) {
                    0 -> {
                        questionsViewModel.loadMoreWrongQuestions()
                    }
                    1 -> {
                        questionsViewModel.loadMoreGraspQuestions()
                    }
                    2 -> {
                        questionsViewModel.loadMoreSuperiorQuestions()
                    }
                    else -> {
                    }
                }
            }
        }
        val view = QuestionsRecyclerView(context).apply {
            addItemDecoration(itemDecoration)
            // getCount returns questionsAdapters.size, so position is always a valid index here.
            adapter = questionsAdapters[position]
        }
        refreshLayout.addView(view)
        refreshLayouts.put(position, refreshLayout)

        val errorTipsView = ErrorTipsView(context).apply {
            layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            // It stays hidden until a caller reaches it through getErrorTipsView and shows it.
            visibility = View.GONE
            // Reloading from any page's error view refreshes all three lists, not only the list on
            // this page.
            setOnReloadListener {
                questionsViewModel.refreshWrongQuestions()
                questionsViewModel.refreshGraspQuestions()
                questionsViewModel.refreshSuperiorQuestions()
            }
        }
        errorTipsViews.put(position, errorTipsView)

        val frame = FrameLayout(context).apply {
            addView(refreshLayout)
            addView(errorTipsView)
        }
        container.addView(frame)
        // The frame itself is the key object, which is why isViewFromObject can compare it
        // directly with the view.
        return frame
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return questionsAdapters.size
    }

    fun getRefreshLayout(position: Int): SmartRefreshLayout? {
        return refreshLayouts.get(position)
    }

    fun getErrorTipsView(position: Int): ErrorTipsView? {
        return errorTipsViews.get(position)
    }

    /**
     * Adds the dimension mistake_recycler_item_top_space above every item, including the first; it
     * is read from resources on each layout pass.
     */
    private inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.top = context.resources.getDimensionPixelSize(
                R.dimen.mistake_recycler_item_top_space
            )
        }
    }
}
