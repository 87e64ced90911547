/*
 * Shows the student's study tasks as a timeline list, with pull-to-refresh, pull-up paging, a
 * filter drawer and a filter action in the banner. onViewCreated sets up the refresh layout and
 * the adapter, subscribes to the view-model streams and then asks for the first page. A first page
 * replaces the list and a later page is appended. Separate streams drive the loading overlay, the
 * error tips, the no-more-data footer and the visibility of the filter action. A loaded task
 * detail copies its progress into the matching row. Tapping a task logs analytics events and then
 * opens a screen chosen by the task's type id.
 */
package com.renvivex.eclass.studentzone.studytask.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.select
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.friday.FridayConstants.FridayEventProps
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.activity.GroupCooperationActivity
import com.renvivex.eclass.studentzone.studytask.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.studytask.ui.widget.StudyTaskDrawer
import com.renvivex.eclass.studentzone.studytask.ui.widget.TaskView
import com.renvivex.eclass.studentzone.studytask.ui.widget.TimeLineRecyclerView
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.studytask.vo.task.isNone
import com.renvivex.eclass.studentzone.widget.TimelineRefreshLayoutHeader

class StudyTaskFragment : BaseFragment() {

    override fun createBodyView(container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_study_task, container, false)
    }

    /**
     * Status values are compared against item.taskStatus and type values against item.type.id. The
     * event names are passed to FridayUtil.
     */
    companion object {
        private const val TASK_STATUS_NOT_START = 0
        private const val TASK_STATUS_IN_PROGRESS = 1
        private const val TASK_STATUS_FINISHED = 2
        private const val TASK_TYPE_QUESTION = 6
        private const val TASK_TYPE_GROUP = 7

        private const val EVENT_SELECT_FILTER_ENTRANCE_CLICK = "pad_task_filtrate_entrance_click"
        private const val EVENT_CLICK_CATCHING_UP = "click_exam_catching_up_pad"
        private const val EVENT_CLICK_MARK_DETAIL = "click_exam_report_details_pad"
        private const val EVENT_CLICK_START_TASK = "click_start_exam_pad"
        private const val EVENT_CLICK_CONTINUE_TASK = "click_continue_exam_pad"
        private const val EVENT_CLICK_MARK = "click_exam_report_pad"
        private const val EVENT_TASK_DETAIL_START_EXERCISE_CLICK = "pad_task_details_start_exercise_click"
    }

    /**
     * Kept so that onDrawerClosed can reach it. It stays null until createContentView runs.
     */
    private var drawer: StudyTaskDrawer? = null
    /**
     * The callback flag picks the icon style. True gives the yellow triangle with an orange tint,
     * and false gives the plain triangle with color 0. After either, buildActionView rebuilds the
     * banner action.
     */
    override fun createContentView(): View? {
        drawer = StudyTaskDrawer(context!!).apply {
            setFilterChangeCallBack {
                if (it) {
                    setFilterActionView(getBannerView(), R.drawable.ic_triangle_down_yellow, R.color.orange_ab_30)
                } else {
                    setFilterActionView(getBannerView(), R.drawable.ic_triangle_down)
                }
                getBannerView()?.buildActionView()
            }
        }
        // drawer was assigned just above, so this cast only converts the nullable field to the
        // non-null return.
        return drawer as StudyTaskDrawer
    }

    /**
     * A null colorId is passed on as color 0. Otherwise the color is resolved without a theme. A
     * click logs the filter event and opens the drawer from the end edge. If getDrawerLayout
     * returns null, the click opens nothing.
     */
    private fun setFilterActionView(bannerView: BannerView?, drawable: Int, colorId: Int? = null) {
        bannerView?.setBannerAction(BannerView.Action(getString(R.string.filter), 0, drawable, if (colorId == null) 0 else ResourcesCompat.getColor(resources, colorId, null)) {
            FridayUtil.trackEvent(EVENT_SELECT_FILTER_ENTRANCE_CLICK)
            getDrawerLayout()?.openDrawer(Gravity.END)
        })
    }

    /**
     * The filter action is hidden in a posted task, so the hide runs after the current message.
     * Later, the filter stream in subscribeData shows or hides it again.
     */
    override fun createBannerView(): BannerView? {
        return BannerView(context!!).apply {
            post {
                setBannerActionVisibility(false)
            }
            setTitle(getString(R.string.study_task))
            setFilterActionView(this, R.drawable.ic_triangle_down)
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableHeaderTranslationContent(true)
            setEnableFooterTranslationContent(true)
            // With auto load-more off, the next page is requested only when the user pulls up,
            // which calls loadMoreStudyTasks.
            setEnableAutoLoadMore(false)
            setRefreshHeader(TimelineRefreshLayoutHeader(context))
            setRefreshFooter(RefreshLayoutFooter(context))
            setOnRefreshListener {
                studyTaskViewModel.reloadStudyTasks()
            }
            setOnLoadMoreListener {
                studyTaskViewModel.loadMoreStudyTasks()
            }
        }
        timeLineAdapter = TimeLineAdapter(context!!).apply {
            // The footer is inflated without a parent, and that is the reason for the
            // InflateParams suppression.
            setFooterView(layoutInflater.inflate(R.layout.refresh_footer, null))
            getBannerView()?.let { setBannerAnimation(it) }
        }
        timeLineAdapter.setSeparateLine(view!!.findViewById(R.id.separateLineView))
        timeLineAdapter.setFrameLayout(view!!.findViewById(R.id.frameLayoutTimeline))
        // The reload button on the error tips starts over from the first page.
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setOnReloadListener {
            studyTaskViewModel.reloadStudyTasks()
        }

        // The handlers are registered before the first reload is requested.
        subscribeData()
        studyTaskViewModel.reloadStudyTasks()
    }

    override fun onBodyReady() {
        //滚动到列表顶部
        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnableRefresh) {
            view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).scrollToPosition(0)
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * Create and bind are forwarded to the two functions below, which build and fill
     * TimeLineViewHolder rows.
     */
    private inner class TimeLineAdapter(context: Context) : TimeLineRecyclerView.Adapter<RecyclerView.ViewHolder>(context) {

        override fun createItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return createViewHolder(parent)
        }

        override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
            bindViewHolder(holder as TimeLineViewHolder, position)
        }

        fun createViewHolder(parent: ViewGroup) = TimeLineViewHolder(
            context!!,
            LayoutInflater.from(context).inflate(R.layout.timeline_item, parent, false)
        )

        fun bindViewHolder(holder: TimeLineViewHolder, position: Int) {
            // The cast expects every row that reaches bindItem to hold a TimeLineItem. This
            // fragment only passes TimeLineItem lists to addItems.
            val item = getItem(position) as TimeLineItem
            holder.taskView.bindTask(item.studyTaskVO)
            holder.timestampView.text = item.timeText
        }

        /**
         * Copies the progress of the given task into the item with the same task id.
         * Returns that item's position, or -1 if there is none.
         */
        fun findItemPosition(timeLineItem: TimeLineItem): Int {
            // This is a linear scan over every row. Rows that are not TimeLineItem are skipped by
            // the type check.
            for (index in 0 until itemCount) {
                val item = getItem(index)
                if (item is TimeLineItem) {
                    val holdTaskId = item.studyTaskVO.taskId
                    val cancelTask = timeLineItem.studyTaskVO
                    if (holdTaskId == cancelTask.taskId) {
                        // The existing task object is changed in place rather than replaced. Only
                        // the caller's notifyItemChanged makes the row redraw.
                        item.studyTaskVO.materialCompleteNum = cancelTask.materialCompleteNum
                        item.studyTaskVO.finishExercises = cancelTask.finishExercises
                        item.studyTaskVO.completeRate = cancelTask.completeRate
                        //update time line item status
                        item.studyTaskVO.taskStatus = item.studyTaskVO.loadTaskStatus()
                        item.studyTaskVO.totalUnSolvedNum = cancelTask.totalUnSolvedNum
                        // Example: 3 unsolved questions set the label flag to true, and 0 sets it
                        // to false.
                        item.studyTaskVO.showQueryLabel = (cancelTask.totalUnSolvedNum > 0)

                        item.studyTaskVO.supportQuery = cancelTask.supportQuery
                        item.studyTaskVO.exercisesStatus = cancelTask.exercisesStatus
                        // Only the first row with a matching id is updated. Any later rows with
                        // the same id are left unchanged.
                        return index
                    }
                }
            }
            return -1
        }
    }

    private inner class TimeLineViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

        val taskView: TaskView = itemView.findViewById<TaskView>(R.id.taskView).apply {
            setOnTaskClickListener(object : TaskView.OnTaskClickListener {
                override fun onTaskClick(item: StudyTaskVO) {
                    // These checks are independent, so one tap can log several events. For
                    // example, a finished task with a closeTaskTime above 0 logs the catching-up,
                    // mark-detail and mark events.
                    if (item.closeTaskTime > 0) {
                        FridayUtil.trackEventWithProps(EVENT_CLICK_CATCHING_UP,
                                mutableMapOf(FridayEventProps.subject to item.subject.name))
                    }
                    if (item.taskStatus == TASK_STATUS_FINISHED) {
                        FridayUtil.trackEventWithProps(EVENT_CLICK_MARK_DETAIL,
                                mutableMapOf(FridayEventProps.subject to item.subject.name,
                                        FridayEventProps.messageWhether to if (item.newUpdate) 1 else 2))
                        item.newUpdate = false
                    }
                    // Status values other than the three constants log no event here.
                    when (item.taskStatus) {
                        TASK_STATUS_NOT_START -> {
                            FridayUtil.trackEventWithProps(EVENT_CLICK_START_TASK,
                                    mutableMapOf(FridayEventProps.taskId to item.taskId, FridayEventProps.releaseType to getTaskTypeName(item),
                                            FridayEventProps.questionDegree to getDifficultyName(item.taskDifficulty), FridayEventProps.subject to item.subject.name))
                        }
                        TASK_STATUS_IN_PROGRESS -> {
                            FridayUtil.trackEventWithProps(EVENT_CLICK_CONTINUE_TASK,
                                    mutableMapOf(FridayEventProps.taskId to item.taskId, FridayEventProps.releaseType to getTaskTypeName(item),
                                            FridayEventProps.subject to item.subject.name, FridayEventProps.questionDegree to getDifficultyName(item.taskDifficulty)))
                        }
                        TASK_STATUS_FINISHED -> {
                            FridayUtil.trackEventWithProps(EVENT_CLICK_MARK, mutableMapOf(FridayEventProps.subject to item.subject.name))
                        }
                    }
                    // Routing depends only on the type id. A question task that is finished opens
                    // the question detail screen. One that is not started or in progress opens the
                    // answering screen, and any other status opens nothing. Group tasks open group
                    // cooperation, and every other type opens the task detail screen.
                    when (item.type.id) {
                        TASK_TYPE_QUESTION -> {
                            if (item.taskStatus == TASK_STATUS_FINISHED) {
                                // This is set on the detail view model before the question detail
                                // screen is launched.
                                studyTaskDetailViewModel.currentTaskSupportQuery = item.supportQuery
                                // If Router.exercise is null, no screen opens, but the event on
                                // the next line is still logged.
                                Router.exercise?.startQuestionDetailActivity(activity!!, item.taskId, title = item.subject.name)
                                FridayUtil.trackEventWithProps(EVENT_TASK_DETAIL_START_EXERCISE_CLICK, mapOf(FridayEventProps.subject to item.subject.name))
                            } else if (item.taskStatus == TASK_STATUS_NOT_START || item.taskStatus == TASK_STATUS_IN_PROGRESS) {
                                // The boolean argument is true only when the task has not started
                                // yet.
                                Router.exercise?.startAnswerQuestionActivity(activity!!, item.taskId, item.taskStatus == TASK_STATUS_NOT_START, item.type.id, title = item.subject.name)
                            }
                        }
                        TASK_TYPE_GROUP -> {
                            GroupCooperationActivity.start(context, item.taskId, item.taskName,
                                    item.subject.id, item.paper, item.taskDifficulty.toString(),
                                    getTaskTypeName(item))
                        }
                        else -> {
                            StudyTaskDetailActivity.start(context, item.taskId, item.taskName,
                                    item.subject.id, item.paper, item.subject.name,
                                    item.taskDifficulty.toString(), getTaskTypeName(item),
                                    item.teacherId, item.subjectCode)
                        }
                    }
                }
            })
        }

        val timestampView: TextView = itemView.findViewById(R.id.textViewTimestamp)

    }

    private class TimeLineItem(val studyTaskVO: StudyTaskVO) : TimeLineRecyclerView.Item(studyTaskVO.createTime)

    /**
     * Assigned in onViewCreated before subscribeData runs. The handlers there use it, so that
     * order has to be kept.
     */
    private lateinit var timeLineAdapter: TimeLineAdapter

    private val studyTaskViewModel by viewModelDelegate(StudyTaskViewModel::class)

    private val studyTaskDetailViewModel by viewModelDelegate(StudyTaskDetailViewModel::class)

    private fun subscribeData() {
        // Each first-page list is wrapped row by row in TimeLineItem and replaces the timeline.
        studyTaskViewModel.observeFirstPageStudyTasks(this)
                .map { it.map { studyTaskVO -> TimeLineItem(studyTaskVO) } }
                .subscribeBy({
                    updateTimeline(it, false)
                })

        studyTaskViewModel.observeMoreStudyTasks(this)
                .map { it.map { studyTaskVO -> TimeLineItem(studyTaskVO) } }
                .subscribeBy({
                    updateTimeline(it, true)
                })

        // The same flag both stops the pull-up gesture and toggles the adapter's footer row.
        studyTaskViewModel.observeNoMoreStudyTasks(this).subscribeBy({
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(it)
            timeLineAdapter.setFooterVisible(it)
        })

        studyTaskViewModel.observeStudyTasksStatus(this).subscribeBy({
            if (it == RepositoryData.Status.LOADING) {
                // Any load closes the filter drawer.
                getDrawerLayout()?.closeDrawer(Gravity.END)
                // The full-screen loading view is added only when no pull gesture is running.
                // During a pull, only the header or footer shows progress.
                if (!view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing &&
                        !view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                    view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).addLoadingView()
                }
            } else {
                val success = it == RepositoryData.Status.SUCCESS
                // Every status other than LOADING ends both gestures and removes the overlay,
                // passing whether the load succeeded.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(success)
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(success)
                view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).removeLoadingView(true)
            }
        })

        studyTaskViewModel.observeStudyTasksError(this)
                .map { it == RepositoryData.MSG_NETWORK_ERROR }
                .subscribeBy({
                    // The adapter is attached only when a non-empty page first arrives. A null
                    // adapter therefore means no list has been shown yet, and the full error tips
                    // with a reload button appear instead of a toast.
                    val isTimeLineAdapterEmpty = view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter == null
                    // The boolean from the map above selects between the network and general text
                    // and icon.
                    val errorTips = getString(it.select(R.string.network_error, R.string.load_error))
                    if (isTimeLineAdapterEmpty) {
                        showErrorTips(errorTips, it.select(R.drawable.ic_network_error, R.drawable.ic_load_error), true)
                    } else {
                        // While a pull gesture is running, its own finish call reports the
                        // failure, so no toast is shown.
                        if (!view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing &&
                                !view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                            Toast.makeText(context, errorTips, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        studyTaskViewModel.observeFilters(this)
                .map { !(it.isNone()) }
                .subscribeBy({
                    // The banner filter action is visible only while some filter is set.
                    getBannerView()?.setBannerActionVisibility(it)
                })

        studyTaskDetailViewModel.observeStudyTaskDetailLoaded(this)
                .distinctUntilChanged { task -> task.hashCode() }
                .map { timeLineAdapter.findItemPosition(TimeLineItem(it)) }
                .subscribeBy({
                    // -1 means no row holds that task, so nothing is redrawn.
                    if (it > -1) {
                        timeLineAdapter.notifyItemChanged(it)
                    }
                })
    }

    /**
     * When emptyTips is null, the default no-homework text is used.
     */
    private fun updateTimeline(items: List<TimeLineItem>, more: Boolean, emptyTips: String? = null) {
        // An empty page from load-more keeps the loaded list.
        if (more && items.isEmpty()) {
            return
        }
        // An empty first page shows the empty tips without a reload button. Refresh stays enabled,
        // so pulling down retries.
        if (items.isEmpty()) {
            val tips = emptyTips ?: getString(R.string.no_homework_tips)
            showErrorTips(tips, R.drawable.ic_empty, false)
        } else {
            // Re-enables both gestures, which showErrorTips may have turned off.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.GONE
            view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).visibility = View.VISIBLE
            // The adapter is attached once. Its null state also serves as the "never loaded" check
            // in the error handler.
            if (view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter == null) {
                view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter = timeLineAdapter
            }
            // countBefore includes the footer row.
            val countBefore = timeLineAdapter.itemCount
            timeLineAdapter.addItems(items, more)

            if (more) {
                // The new rows, with their day and year labels, go in before the footer.
                timeLineAdapter.notifyItemRangeInserted(countBefore - 1, timeLineAdapter.itemCount - countBefore)
            } else {
                //滚动到列表顶部
                view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).scrollToPosition(0)
                // A first page replaces everything, so the whole data set is refreshed.
                timeLineAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * isReload true is the error state: a reload button is shown and both gestures are disabled.
     * isReload false is the empty state: no button is shown and both gestures stay enabled.
     */
    private fun showErrorTips(errorTips: String, tipsIcon: Int, isReload: Boolean) {
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setTips(errorTips)
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setIcon(tipsIcon)
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.VISIBLE
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setReloadVisibility(if (isReload) View.VISIBLE else View.GONE)
        view!!.findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(!isReload)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(!isReload)
    }

    /**
     * The type name is used both in analytics properties and in activity extras.
     */
    private fun getTaskTypeName(item: StudyTaskVO) = item.type.name

    /**
     * Difficulty is sent as its decimal text, for example 3 becomes "3".
     */
    private fun getDifficultyName(difficulty: Int) = difficulty.toString()

    override fun onDrawerClosed(view: View) {
        // Each time the drawer closes, it is asked to load its filters. If drawer is still null,
        // nothing happens.
        drawer?.loadFilters()
    }


    /**
     * Only the base class's behavior runs here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
