/*
 * Builds the ViewPager pages for the question lists. Each page is a FrameLayout that stacks a
 * SmartRefreshLayout, which wraps a QuestionsRecyclerView, under a centred ErrorTipsView that
 * starts hidden. Pull-to-refresh and load-more on pages 0, 1 and 2 call the wrong, grasp and
 * superior methods of a QuestionsViewModel shared with the hosting activity. Refresh layouts and
 * error views are stored by position, so callers can reach them through getRefreshLayout and
 * getErrorTipsView to end loading or show errors.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.widget.TimelineRefreshLayoutHeader
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel

/**
 * The context must be a FragmentActivity, because the view model is fetched by casting it. Any
 * other Context throws ClassCastException as soon as the adapter is constructed.
 */
class QuestionsPagerAdapter(private val context: Context, private val questionsAdapters: ArrayList<QuestionsRecyclerViewAdapter>) : PagerAdapter() {
    /**
     * One decoration instance is shared by the recycler views of all pages.
     */
    private val itemDecoration = SpaceItemDecoration()
    /**
     * Entries are keyed by page position and are replaced each time instantiateItem runs for that
     * position. destroyItem does not remove them, so a lookup can return the layout of a page that
     * has already been detached.
     */
    private val refreshLayouts = SparseArray<SmartRefreshLayout>()
    private val errorTipsViews = SparseArray<ErrorTipsView>()
    /**
     * Scoped to the activity, so this is the same QuestionsViewModel instance that the activity's
     * other users get from the same factory.
     */
    private val viewModel = ViewModelProviders.of(context as FragmentActivity, ViewModelFactory.getInstance()).get(QuestionsViewModel::class.java)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val refreshLayout = SmartRefreshLayout(context)
        refreshLayout.setBackgroundColor(0xFFFFFFFF.toInt())
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Load-more runs only when the user pulls past the footer, not automatically on reaching
        // the bottom.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setRefreshHeader(TimelineRefreshLayoutHeader(refreshLayout.context))
        refreshLayout.setRefreshFooter(RefreshLayoutFooter(refreshLayout.context))
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // The position is captured from this instantiateItem call, so each listener always
                // serves the list of the page it was built for. Positions above 2 trigger nothing.
                when(position) {
                    0 -> {
                        viewModel.refreshWrongQuestions()
                    }
                    1 -> {
                        viewModel.refreshGraspQuestions()
                    }
                    2 -> {
                        viewModel.refreshSuperiorQuestions()
                    }
                }
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                when(position) {
                    0 -> {
                        viewModel.loadWrongQuestions()
                    }
                    1 -> {
                        viewModel.loadGraspQuestions()
                    }
                    2 -> {
                        viewModel.loadSuperiorQuestions()
                    }
                }
            }
        })
        val questionsRecyclerView = QuestionsRecyclerView(context)
        questionsRecyclerView.addItemDecoration(itemDecoration)
        // The adapter list must hold at least getCount() entries. Position 1 always binds
        // questionsAdapters[1].
        questionsRecyclerView.adapter = questionsAdapters[position]
        refreshLayout.addView(questionsRecyclerView)
        refreshLayouts.put(position, refreshLayout)
        val errorTipsView = ErrorTipsView(context)
        errorTipsView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        errorTipsView.visibility = View.GONE
        // Reload refreshes all three lists, whichever page's error view was tapped.
        errorTipsView.setOnReloadListener {
            viewModel.refreshWrongQuestions()
            viewModel.refreshGraspQuestions()
            viewModel.refreshSuperiorQuestions()
        }
        errorTipsViews.put(position, errorTipsView)
        // The error view is added after the refresh layout, so it draws on top of the list.
        val frameLayout = FrameLayout(context)
        frameLayout.addView(refreshLayout)
        frameLayout.addView(errorTipsView)
        container.addView(frameLayout)
        return frameLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The FrameLayout returned by instantiateItem is both the page view and its key object.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // This only detaches the page. The stored refresh layout and error view stay in their
        // SparseArrays.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return questionsAdapters.size
    }

    fun getRefreshLayout(position: Int): SmartRefreshLayout? {
        return refreshLayouts[position]
    }

    fun getErrorTipsView(position: Int): ErrorTipsView? {
        return errorTipsViews[position]
    }

    private inner class SpaceItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every row gets the same top gap, including the first question and the footer row.
            outRect.top = context.resources.getDimensionPixelSize(R.dimen.mistake_recycler_item_top_space)
        }
    }
}
