/*
 * Lists homework courses with pull-to-refresh and more loading on scroll. Each request goes
 * through the presenter. The fragment's arguments pick the presenter's type. onStart starts a
 * refresh that runs loadData(true), and the scroll listener's onLoad runs loadData(false). The
 * presenter answers through the ICourseListView methods, which replace or append adapter items,
 * set the footer state and end the loading indicators. The adapter asks the presenter, through a
 * Host, whether an unfinished course exists.
 */
package com.lantara.xizhi_course.business.courselist

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantara.xizhi_common.base.BasePresenterFragment
import com.lantara.xizhi_common.utils.ktx.isVisible
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.views.AutoSwipeRefreshLayout
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse
import com.lantara.xizhi_course.listeners.RecyclerViewScrollListener
import com.lantara.xizhi_ui_lib.XizhiErrorView

class CourseListFragment :
    BasePresenterFragment<CourseListFragment, CourseListPresenter>(),
    SwipeRefreshLayout.OnRefreshListener, ICourseListView {

    private var mAdapter: CourseListAdapter? = null
    private var ryScrollListener: RecyclerViewScrollListener? = null

    override fun initPresenter(): CourseListPresenter {
        val presenter = CourseListPresenter()
        // Example: create(true) stores FINISHED=true, so the presenter gets type 2. Missing
        // arguments or false give type 1.
        val type = if (arguments != null && arguments!!.getBoolean(KEY_FINISHED, false)) 2 else 1
        presenter.setType(type)
        return presenter
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.xizhi_topic_fragment_topiclist, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so each return to the fragment refreshes the list again.
        val mSwipeLayout = view!!.findViewById<AutoSwipeRefreshLayout>(R.id.srl_topiclist)
        mSwipeLayout.autoRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mSwipeLayout = view!!.findViewById<AutoSwipeRefreshLayout>(R.id.srl_topiclist)
        // With this fragment as listener, a pull gesture reaches onRefresh and reloads from the
        // start.
        mSwipeLayout.setOnRefreshListener(this)

        val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.rv_topiclist)
        val mLinearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLinearLayoutManager
        // Kept in a field so closeProDialog can clear its loading-more flag when a request ends.
        ryScrollListener = RecyclerViewScrollListener().apply {
            setOnLoadListener(object : RecyclerViewScrollListener.OnLoadListener {
                override fun onLoad() {
                    mPresenter!!.loadData(false)
                }
            })
        }
        view!!.findViewById<RecyclerView>(R.id.rv_topiclist)
                .addOnScrollListener(ryScrollListener!!)

        mAdapter = CourseListAdapter()
        // The presenter's flag is read each time the adapter asks, so the adapter always sees its
        // latest value.
        mAdapter!!.setHost(object : CourseListAdapter.Host {
            override fun hasUnfinishedCourse(): Boolean {
                return mPresenter!!.isHasUnfinishedCourse
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_topiclist).adapter = mAdapter
    }

    override fun onRefresh() {
        mPresenter!!.loadData(true)
    }

    /**
     * 设置脚布局状态（loading,加载失败，加载完成）
     */
    override fun setFooterState(state: Int) {
        val xizhiErrorView = view!!.findViewById<XizhiErrorView>(R.id.error_view)
        mAdapter!!.setFooterState(state)
    }

    override fun addData(homeworkCourse: List<HomeworkCourse>) {
        mAdapter!!.addData(homeworkCourse)
    }

    override fun setData(homeworkCourse: List<HomeworkCourse>) {
        //界面显示或隐藏
        val xizhiErrorView = view!!.findViewById<XizhiErrorView>(R.id.error_view)
        // The error view shows only for an empty list, and a non-empty result hides it again.
        xizhiErrorView.isVisible(homeworkCourse.isEmpty())
        mAdapter!!.setData(homeworkCourse)
    }

    override fun closeProDialog() {
        //刷新完成
        ryScrollListener!!.setLoadingMore(false)
        val mSwipeLayout = view!!.findViewById<AutoSwipeRefreshLayout>(R.id.srl_topiclist)
        mSwipeLayout.isRefreshing = false
    }

    override fun showProDialog() {}
    override fun showToast(message: String) {}

    companion object {

        /**
         * Argument key written by create and read in initPresenter.
         */
        private val KEY_FINISHED = "FINISHED"

        fun create(finished: Boolean): CourseListFragment {
            val fragment = CourseListFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_FINISHED, finished)
            fragment.arguments = bundle
            return fragment
        }
    }
}
