/*
 * Shows the student's study tasks as a pull-to-refresh, load-more timeline with a filter drawer,
 * empty and error tips, and a loading overlay. StudyTaskViewModel drives the screen: subscribeData
 * wraps each refreshed or appended page of tasks in TimeLineItem rows for refreshStudyTaskUI, and
 * maps the status, no-more-data, error and filter streams onto the refresh layout, the tips view
 * and the banner. StudyTaskDetailViewModel and the solve-status LiveData change single rows in
 * place through TimeLineAdapter. Tapping a row logs analytics events, then opens a screen chosen
 * by the task's type id and exercise status.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.take
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.GroupCooperationActivity
import com.renvivex.eclass.studentzone.ui.widget.StudyTaskDrawer
import com.renvivex.eclass.studentzone.ui.widget.TaskView
import com.renvivex.eclass.studentzone.ui.widget.TimeLineRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.TimelineRefreshLayoutHeader
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.vo.task.isNone

class StudyTaskFragment : BaseFragment() {

    private val studyTaskViewModel: StudyTaskViewModel by viewModelDelegate()
    /**
     * Besides reporting progress changes for a single task, this view model receives the task's
     * supportQuery just before QuestionDetailActivity opens.
     */
    private val studyTaskDetailViewModel: StudyTaskDetailViewModel by viewModelDelegate()
    /**
     * Assigned in onViewCreated. The solve-status observer checks isInitialized before using it
     * because that observer follows the host context's lifecycle rather than this view.
     */
    private lateinit var timeLineAdapter: TimeLineAdapter

    override fun onCreateContentView(container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_study_task, container, false)
    }

    override fun onCreateDrawerView(): View? {
        return StudyTaskDrawer(context!!)
    }

    override fun onCreateBannerView(): BannerView? {
        return BannerView(context!!).apply {
            // Hidden on the next frame, after the action below is set. The filters observer shows
            // the action again whenever the current filter is not isNone().
            post {
                setBannerActionVisibility(false)
            }
            setTitle(getString(R.string.study_task))
            setBannerAction(
                BannerView.Action(getString(R.string.filter), 0, R.drawable.ic_triangle_down) {
                    // Logs the filter-entry event, then slides the filter drawer in from the end
                    // edge.
                    FridayUtil.onEvent("pad_task_filtrate_entrance_click")
                    drawerLayout?.openDrawer(GravityCompat.END)
                })
        }
    }

    /**
     * Sets up the refresh layout and the adapter, wires the reload button, then subscribes before
     * the first refresh so that its results reach the observers.
     */
    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            // Content stays untouchable while a pull-refresh or load-more runs, so taps cannot
            // reach rows that are about to be replaced.
            setDisableContentWhenRefresh(true)
            setDisableContentWhenLoading(true)
            setEnableScrollContentWhenLoaded(false)
            setRefreshHeader(TimelineRefreshLayoutHeader(context))
            setRefreshFooter(RefreshLayoutFooter(context))
            setOnRefreshListener { studyTaskViewModel.refreshStudyTasks() }
            setOnLoadMoreListener { studyTaskViewModel.loadMoreStudyTasks() }
        }
        timeLineAdapter = TimeLineAdapter(context!!).apply {
            // Footer row shown when the view model reports no more data (see setFooterViewEnabled
            // in subscribeData).
            setFooterView(layoutInflater.inflate(R.layout.refresh_footer, null))
            bannerView?.let { setBannerAnimation(it) }
            setSeparateLine(requireView().findViewById(R.id.separateLineView))
            setFrameLayout(requireView().findViewById(R.id.frameLayoutTimeline))
        }
        requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).setOnReloadListener {
            studyTaskViewModel.refreshStudyTasks()
        }
        subscribeData()
        studyTaskViewModel.refreshStudyTasks()
    }

    /**
     * Scrolls to the top and starts an animated refresh, but only while refresh is enabled.
     * showTips turns refresh off whenever the reload button is shown, so this call does nothing on
     * the error screen.
     */
    override fun requestRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).let {
            if (it.isEnableRefresh) {
                requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).scrollToPosition(0)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }
    }

    private fun subscribeData() {
        // Refreshed pages replace the whole list; the load-more stream below calls
        // refreshStudyTaskUI with append set to true.
        studyTaskViewModel.observeStudyTasksRefreshed(this).map {
            it.map { task -> TimeLineItem(task) }
        }.subscribes {
            refreshStudyTaskUI(it)
        }
        studyTaskViewModel.observeMoreStudyTasksLoaded(this).map {
            it.map { task -> TimeLineItem(task) }
        }.subscribes {
            refreshStudyTaskUI(it, true)
        }
        // The same flag stops load-more on the layout and turns the adapter's footer row on.
        studyTaskViewModel.observeNoMoreStudyTasks(this).subscribes {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(it)
            timeLineAdapter.setFooterViewEnabled(it)
        }
        // LOADING closes the filter drawer, since a new filter choice triggers a reload. It shows
        // the full-screen loading view only when no pull-refresh or load-more gesture already
        // shows its own indicator. Every other status ends both gestures with the success flag and
        // hides that loading view.
        studyTaskViewModel.observeStudyTasksStatus(this).subscribes {
            if (it == RepositoryData.Status.LOADING) {
                drawerLayout?.closeDrawer(GravityCompat.END)
                if (!requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing &&
                    !requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                    showNetworkRequestLoadingView(requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot))
                }
            } else {
                val isSuccess = it == RepositoryData.Status.SUCCESS
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(isSuccess)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(isSuccess)
                hideNetworkRequestLoadingView(requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot), true)
            }
        }
        // The flag chooses between the network-error and load-error text and icon. The adapter is
        // attached only after the first non-empty page, so before that the error takes over the
        // screen through showTips, with a reload button. After that the list stays, and a toast
        // appears only when no gesture is running.
        studyTaskViewModel.observeStudyTasksError(this).map { it == "network_error" }.subscribes {
            val emptyUI = requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter == null
            val tips = getString(it.take(R.string.network_error, R.string.load_error))
            if (emptyUI) {
                showTips(
                    tips,
                    it.take(R.drawable.ic_network_error, R.drawable.ic_load_error))
            } else if (!requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing &&
                    !requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
            }
        }
        // The filter button stays hidden while the current filter isNone().
        studyTaskViewModel.observeFiltersRefreshed(this)
            .map { !it.isNone() }
            .subscribes {
                bannerView?.setBannerActionVisibility(it)
            }
        // Consecutive details with equal hash codes are dropped. setItem copies the progress into
        // the matching row and returns its index, or -1 when the task is not listed, and only a
        // real index redraws that row.
        studyTaskDetailViewModel.observeStudyTaskDetailLoaded(this)
            .distinctUntilChanged { lastTask, task -> lastTask.hashCode() == task.hashCode() }
            .map { timeLineAdapter.setItem(TimeLineItem(it)) }
            .subscribes {
                if (it > -1) {
                    timeLineAdapter.notifyItemChanged(it)
                }
            }
        // Requires the host context to be a LifecycleOwner, or the cast throws. A null pair is
        // ignored.
        studyTaskViewModel.solveStatusLiveData.observe(context as LifecycleOwner, Observer<Pair<String,Int>> {
            if (it != null && ::timeLineAdapter.isInitialized) {
                timeLineAdapter.notifySolvedDataUpdate(it.first, it.second)
            }
        })

    }

    /**
     * Handles both full refreshes and appended pages. errorMessage, when given, replaces the
     * default empty-list text.
     */
    private fun refreshStudyTaskUI(items: List<TimeLineItem>?, append: Boolean = false, errorMessage: String? = null) {
        // An empty or null page from load-more keeps the loaded list; otherwise it shows the empty
        // tip with no reload button.
        if (append && (items == null || items.isEmpty())) {
            return
        }
        if (items == null || items.isEmpty()) {
            val message = errorMessage ?: getString(R.string.no_homework_tips)
            showTips(message, R.drawable.ic_empty, false)
        } else {
            // Undoes showTips, which may have turned refresh or load-more off.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.GONE
            requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).visibility = View.VISIBLE
            // The adapter is attached only once, at the first non-empty page. The error observer
            // relies on a null adapter to tell that nothing has been shown yet.
            if (requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter == null) {
                requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).adapter = timeLineAdapter
            }
            // For example, if itemCount is 11 before the append and 16 after it, the range starts
            // at 10 and covers 5 rows.
            val countBefore = timeLineAdapter.itemCount
            timeLineAdapter.addItems(items, append)
            if (append) {
                // The new rows, with their day and year header rows, go in before the footer.
                timeLineAdapter.notifyItemRangeInserted(countBefore - 1, timeLineAdapter.itemCount - countBefore)
            } else {
                // A full refresh jumps back to the top and rebinds every row, because the old rows
                // may all differ.
                requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).scrollToPosition(0)
                timeLineAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces the list with a tip, an icon and an optional reload button.
     */
    private fun showTips(tips: String, iconResId: Int, showReload: Boolean = true) {
        requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).setTips(tips)
        requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).setIcon(iconResId)
        requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.VISIBLE
        requireView().findViewById<ErrorTipsView>(R.id.errorTipsView).setReloadVisibility(if (showReload) View.VISIBLE else View.GONE)
        requireView().findViewById<TimeLineRecyclerView>(R.id.recyclerViewTimeline).visibility = View.GONE
        // Pull-to-refresh and load-more are enabled only when the reload button is hidden. An
        // empty list can still be pulled to refresh, while an error can only be retried with the
        // button.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(!showReload)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(!showReload)
    }

    /**
     * The timeline base class arranges the rows and the footer; this subclass binds task rows and
     * updates single tasks in place.
     */
    inner class TimeLineAdapter(context: Context) : TimeLineRecyclerView.Adapter<TimeLineViewHolder>(context) {

        override fun onCreateItemViewHolder(parent: ViewGroup): TimeLineViewHolder {
            return TimeLineViewHolder(context, LayoutInflater.from(context).inflate(R.layout.timeline_item, parent, false))
        }

        /**
         * Assumes every row passed here is a TimeLineItem. The time text comes from the base Item,
         * which is built from the task's createTime.
         */
        override fun onBindItemViewHolder(holder: TimeLineViewHolder, position: Int) {
            val item = getItem(position)
            with(holder) {
                taskView.refreshUI((item as TimeLineItem).studyTaskVO)
                timestampTextView.text = item.time
            }
        }

        /**
         * Scans the rows in order and updates the first one whose taskId matches, returning its
         * index, or -1 when none matches. Only the material count, finished exercises and the
         * exercise status it derives from them are copied; the rest of the row stays as it was.
         */
        fun setItem(timeLineItem: TimeLineItem): Int {
            val itemCount = itemCount
            for(i in 0 until itemCount) {
                val item = getItem(i)
                if (item is TimeLineItem) {
                    if (item.studyTaskVO.taskId == timeLineItem.studyTaskVO.taskId) {
                        item.studyTaskVO.materialCompleteNum = timeLineItem.studyTaskVO.materialCompleteNum
                        item.studyTaskVO.finishExercises = timeLineItem.studyTaskVO.finishExercises
                        // Recomputed after the two counts above, because it is derived from them.
                        item.studyTaskVO.exercisesStatus = item.studyTaskVO.refreshExercisesStatus()
                        return i
                    }
                }
            }
            return -1
        }

        /**
         * Finds the first row with this taskId and sets its unsolved count. The query label shows
         * only for counts above 0, so 0 clears it. An unknown taskId changes nothing, and a match
         * redraws every row.
         */
        override fun notifySolvedDataUpdate(taskId: String, unSolvedNum : Int) {
            val data: TimeLineItem? = items.firstOrNull { it is TimeLineItem && it.studyTaskVO.taskId == taskId } as? TimeLineItem
            data?.let {
                it.studyTaskVO.unsolvedProblemNum = unSolvedNum
                it.studyTaskVO.showQueryLabel = unSolvedNum > 0
                notifyDataSetChanged()
            }
        }
    }

    inner class TimeLineViewHolder(context: Context, itemView: View): RecyclerView.ViewHolder(itemView) {

        val taskView: TaskView = itemView.findViewById(R.id.taskView)
        val timestampTextView: TextView = itemView.findViewById(R.id.textViewTimestamp)

        /**
         * Each tap logs analytics first and then navigates. A task with closeTaskTime above 0 adds
         * one event, and exercisesStatus 2 adds the report-details event as well as the one in the
         * when below.
         */
        init {
            taskView.setOnTaskClickListener( object : TaskView.OnTaskClickListener {
                override fun onTaskClicked(item: StudyTaskVO) {
                    if (item.closeTaskTime > 0) {
                        FridayUtil.onEvent("click_exam_catching_up_pad", mutableMapOf(
                            FridayConstants.FridayEventProps.SUBJECT to item.subject.name))
                    }
                    if (item.exercisesStatus == 2) {
                        FridayUtil.onEvent("click_exam_report_details_pad", mutableMapOf(
                            FridayConstants.FridayEventProps.SUBJECT to item.subject.name))
                    }
                    // Statuses other than 0, 1 and 2 log no event here.
                    when(item.exercisesStatus) {
                        0 -> {
                            FridayUtil.onEvent("click_start_exam_pad", mutableMapOf(
                                FridayConstants.FridayEventProps.TASK_ID to item.taskId,
                                FridayConstants.FridayEventProps.RELEASE_TYPE to taskView.getTaskTypeName(item),
                                FridayConstants.FridayEventProps.QUESTION_DEGREE to taskView.getDifficultyName(item.taskDifficulty),
                                FridayConstants.FridayEventProps.SUBJECT to item.subject.name))
                        }
                        1 -> {
                            FridayUtil.onEvent("click_continue_exam_pad", mutableMapOf(
                                FridayConstants.FridayEventProps.TASK_ID to item.taskId,
                                FridayConstants.FridayEventProps.RELEASE_TYPE to taskView.getTaskTypeName(item),
                                FridayConstants.FridayEventProps.SUBJECT to item.subject.name,
                                FridayConstants.FridayEventProps.QUESTION_DEGREE to taskView.getDifficultyName(item.taskDifficulty)))
                        }
                        2 -> {
                            FridayUtil.onEvent("click_exam_report_pad", mutableMapOf(
                                FridayConstants.FridayEventProps.SUBJECT to item.subject.name))
                        }
                    }
                    val typeId = item.type.id
                    // For review tasks, status 2 opens the question detail. Status 0 or 1 opens
                    // the answer screen, with the boolean set to true only for 0, and any other
                    // status opens nothing.
                    if (typeId == TYPE_ID_REVIEW) {
                        if (item.exercisesStatus == 2) {
                            // Stored in the shared detail view model before the activity starts.
                            studyTaskDetailViewModel.setCurrentTaskSupportQuery(item.supportQuery)
                            QuestionDetailActivity.startMe(context, item.taskId, paperName = item.subject.name)
                            FridayUtil.onEvent("pad_task_details_start_exercise_click",
                                    mapOf(FridayConstants.FridayEventProps.SUBJECT to item.subject.name))
                        } else if (item.exercisesStatus == 0 || item.exercisesStatus == 1){
                            AnswerQuestionActivity.startMe(context, item.taskId,item.exercisesStatus == 0,typeId,subjectName = item.subject.name)
                        }
                    } else if(typeId == TYPE_ID_GROUP_COOPERATION) {
                        // Group-cooperation tasks get their own screen, with the difficulty passed
                        // as text.
                        GroupCooperationActivity.startMe(context, item.taskId, item.taskName,
                                item.subject.id, item.paper, item.taskDifficulty.toString(),
                                taskView.getTaskTypeName(item))
                    } else {
                        // Every other task type opens the generic detail screen, which also
                        // receives the subject name, teacher id and subject code.
                        StudyTaskDetailActivity.startMe(context, item.taskId, item.taskName,
                            item.subject.id, item.paper, item.taskDifficulty.toString(),
                            taskView.getTaskTypeName(item), item.subject.name, item.teacherId, item.subjectCode)
                    }
                }
            })
        }
    }

    /**
     * Wraps one task. The createTime passed to the base Item is what the timeline uses for each
     * row's timestamp text.
     */
    class TimeLineItem(val studyTaskVO: StudyTaskVO) : TimeLineRecyclerView.Item(studyTaskVO.createTime)

    companion object {
        /**
         * Type ids compared with item.type.id in the click handler to pick the destination screen.
         */
        private const val TYPE_ID_REVIEW = 6
        private const val TYPE_ID_GROUP_COOPERATION = 7
    }
}
