/*
 * Shows a report for a finished exercise: a list of answer results, a selected index into that
 * list, and a detail view for the selected question. The subclass picks one result list from the
 * detail view model, and transformers merge that list with the item details, base info and
 * statistics into the VOs that the observers render. Pulling down or up swaps the visible report
 * view with a spare one, with a slide animation, and moves the selection by one. Further observers
 * attach query results, recommended answers, error-reason edits, newly submitted queries and
 * solved toggles to the detail being shown. In onCreateView the list source must be chosen before
 * the views are bound and the observers are wired.
 */
package com.renvivex.eclass.studentzone.exercise.ui.fragment

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.libexam.report.QuestionReportListView
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.QueryInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionReportView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseQuestionViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.QueryQuestionViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportActivityVoTransformer
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportFragmentVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.exercise.vo.questions.AssistantQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QueryVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.friday.FridayConstants.FridayEventProps
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer

/**
 * Subclasses supply the result list type, whether a fresh list load resets the selection, and the
 * empty-state message. The class also listens to the question list so that a tap writes the
 * selected index.
 */
abstract class ExerciseReportFragment : Fragment(), BaseSelectorController.IOnSelectChangedListener {
    /**
     * Read once in onCreateView. Values 0 to 3 select the all, right, wrong or query result list.
     */
    abstract fun getExerciseType(): Int
    /**
     * When true, each list load resets the selection to the first question; when false, the index
     * derived from the view model's resId is kept.
     */
    abstract fun isQuestionListEnabled(): Boolean
    abstract fun bindMessageView(messageView: TextView)
    /**
     * The detail view model supplies the result lists, item details, statistics, assistant data
     * and recommended answers that the observers below combine.
     */
    private val exerciseStatisticsViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val errorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)
    private val queryQuestionViewModel by viewModelDelegate(QueryQuestionViewModel::class)
    private val studyTaskViewModel by viewModelDelegate(ExerciseQuestionViewModel::class)
    private lateinit var questionListView: QuestionReportListView
    private lateinit var questionReportView: QuestionReportView
    // Spare report view that is swapped in when moving between questions
    private lateinit var questionBackupReportView: QuestionReportView
    private lateinit var messageTextView: TextView
    private lateinit var reportLayout: View
    private lateinit var headerView: View
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Index into listData of the question being shown. The refresh listeners, list taps and the
     * list observer all write it, and the detail transformer reads it. Assigning the same value
     * again still notifies observers, and the error-reason observer relies on that.
     */
    private val selected = MutableLiveData<Int>()
    /**
     * Assigned by selectListDataSource, which must run before initDataTransformer reads it.
     */
    private lateinit var listData: LiveData<List<AnswerCorrectResult>>
    /**
     * Merged stream of item details, selection, list and statistics, as built by
     * observeQuestionReportDetail.
     */
    private var reportDetailLiveData: MediatorLiveData<ExerciseReportDetailVO>? = null
    /**
     * Latest detail delivered to the detail observer. The other observers attach their data to it
     * only while it still describes the same question id.
     */
    private var reportDetail: ExerciseReportDetailVO? = null

    private lateinit var questionReportViewContainer: FrameLayout

    /**
     * Nullable, and every access goes through ?., so each bar update is skipped when the layout
     * lacks the bar.
     */
    private var questionBar: TaskExamQuestionBar? = null

    /**
     * Built in the block posted by setupLayoutListeners, after the container has a measured
     * height.
     */
    private lateinit var nextTransition: LayoutTransition
    private lateinit var prevTransition: LayoutTransition
    /**
     * Kept so the error-reason observer can compare it with the view model's index.
     */
    private var exerciseType: Int = 0
    private var dataReady = false
    /**
     * Question id of the detail last shown; recommended answers for any other id are dropped.
     */
    private var currentQuestionId: String? = null
    // Guards reportDetail between the detail and query result observers
    private val lock = Any()
    /**
     * Set by loadQuestion and cleared only by the solvedState observer on success or error. While
     * it is set, further solved toggles are ignored.
     */
    private var queryInFlight = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied at
        // this point.
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.exercise_report_layout, null)
        // The order matters: the bindings need the views, and the transformer needs both listData
        // and the bound views.
        selectListDataSource()
        bindViews(view)
        setupLayoutListeners()
        initDataTransformer()
        // Assistant analysis, requested by the detail observer, is shown only on success with
        // non-null data; loading and error states are ignored.
        exerciseStatisticsViewModel.assistantData.observe(this, Observer<RepositoryData<AssistantQuestionVO?>> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                if (it.data != null) {
                    questionReportView.showAssistantQuestion(it.data!!)
                }
            }
        })

        return view
    }

    /**
     * Looks up every child view and creates the spare report view, which starts detached. It gets
     * the width from a dimension resource, full height and centred gravity, so it fits the
     * container when it is swapped in.
     */
    private fun bindViews(view: View) {
        questionListView = view.findViewById<QuestionReportListView>(R.id.question_report_list)
        questionReportView = view.findViewById<QuestionReportView>(R.id.question_report_view)
        messageTextView = view.findViewById<TextView>(R.id.message_text_view)
        reportLayout = view.findViewById<View>(R.id.report_layout)
        refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        questionReportViewContainer = view.findViewById<FrameLayout>(R.id.question_report_view_container)
        headerView = view.findViewById<View>(R.id.refresh_header_view)
        questionBar = view.findViewById<TaskExamQuestionBar>(R.id.taskExamQuestionBar)
        // Requires an attached activity, which holds while onCreateView runs.
        questionBackupReportView = QuestionReportView(activity!!)
        val width = resources.getDimensionPixelSize(R.dimen.exercise_report_view_width)
        val lp = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        questionBackupReportView.overScrollMode =  View.OVER_SCROLL_NEVER
        questionBackupReportView.layoutParams = lp

    }

    /**
     * Builds the two slide transitions, binds pull-down to the previous question and pull-up to
     * the next one, and registers this fragment for list selection changes.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun setupLayoutListeners() {
        // Posted so that the container height is known. For a height of 800 px, the
        // previous-question animator moves the appearing view from Y -800 to 0 and the
        // next-question animator from 800 to 0, each over 100 ms. LayoutTransition supplies each
        // appearing child as the target of the null-target animator.
        questionReportViewContainer.post {
            prevTransition = LayoutTransition()
            prevTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null,
                    "Y", -questionReportViewContainer.height.toFloat(), 0f))
            nextTransition = LayoutTransition()
            nextTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null,
                    "Y", questionReportViewContainer.height.toFloat(), 0f))
            prevTransition.setDuration(100)
            nextTransition.setDuration(100)
        }

        // Nothing is loaded, so the refresh is finished at once. At index 0 nothing moves, and the
        // header is already hidden there because hasPrev is false.
        refreshLayout.setOnRefreshListener {
            refreshLayout.finishRefresh(0)
            if (selected.value!! > 0) {
                questionReportViewContainer.layoutTransition = prevTransition
                swapQuestionReportView()
                questionListView.setSelection(selected.value!! - 1)
            }
        }
        // No upper bound check is made here, because load-more is enabled only while the current
        // detail reports hasNext.
        refreshLayout.setOnLoadMoreListener {
            it.finishLoadMore(0)
            questionReportViewContainer.layoutTransition = nextTransition
            swapQuestionReportView()
            questionListView.setSelection(selected.value!! + 1)
        }

        questionListView.setOnSelectChangedListener(this)
    }

    /**
     * Swaps the visible report view with the spare. The outgoing view is detached and cleared with
     * an empty detail, and the bar is hidden until the next detail binds it. The spare is then
     * added, so the container's current layoutTransition animates it in; callers set that
     * transition first.
     */
    private fun swapQuestionReportView(){
        questionReportViewContainer.removeView(questionReportView)
        questionReportView.updateData(ExerciseReportDetailVO())
        questionBar?.visibility = View.GONE
        val temp = questionReportView
        questionReportView = questionBackupReportView
        questionBackupReportView = temp
        questionReportViewContainer.addView(questionReportView)
    }

    override fun onResume() {
        super.onResume()
        // Passes the task id to whichever report view is visible each time the fragment resumes.
        questionReportView.reportAiExplaining(exerciseStatisticsViewModel.taskId)
    }

    /**
     * Maps the subclass type onto one of the four result lists of the detail view model. For
     * example, type 2 reads wrongResultData.
     */
    private fun selectListDataSource() {
        exerciseType = getExerciseType()
        when (exerciseType) {
            0 -> listData = exerciseStatisticsViewModel.allResultData
            1 -> listData = exerciseStatisticsViewModel.rightResultData
            2 -> listData = exerciseStatisticsViewModel.wrongResultData
            3 -> listData = exerciseStatisticsViewModel.queryResultData
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Resets the error reason held by its view model when the fragment is destroyed.
        errorReasonViewModel.errorReason.value = null
    }

    /**
     * Writing selected makes the detail stream emit the tapped question. Any voice recording still
     * playing is stopped first.
     */
    override fun onSelectChanged(selectedItemPosition: Int, selectedItemView: ISelectorItemView?,
                                 isSelected: Boolean) {
        selected.value = selectedItemPosition
        RecordVoicePlayer.instance.stop()
    }


    /**
     * Wires every data observer. The transformer builds the fragment VO from the list and base
     * info, and the per-question detail from item details, selection, list and statistics. The
     * remaining observers handle query results, recommended answers, error-reason edits, new
     * queries and solved toggles.
     */
    private fun initDataTransformer() {
        val transformer = ExerciseReportActivityVoTransformer(this)
        transformer.observeListData(listData, exerciseStatisticsViewModel.baseInfoData, Observer<ExerciseReportFragmentVO> {
            if (it != null) {
                // The selection starts at the question whose id equals the view model's resId, and
                // that question's mark is copied to the VO. For ids [a, b, c] and resId b, the
                // index is 1. If ids repeat the last match wins, and with no match index 0 is
                // used.
                var index = 0
                listData.value?.let { list ->
                    for ((i, e) in list.withIndex()) {
                        if (e.questionId == exerciseStatisticsViewModel.resId) {
                            it.mark = e.mark
                            index = i
                        }
                    }
                }
                // Set before updateReportFragment, which may reset it to 0 and which passes it to
                // the list view.
                selected.value = index
                updateReportFragment(it)
                if (!isQuestionListEnabled() && dataReady) {
                    return@Observer
                }
                dataReady = true
            }
        })
        reportDetailLiveData = transformer.observeQuestionReportDetail(
                exerciseStatisticsViewModel.itemDetailData, selected, listData, exerciseStatisticsViewModel
                .statisticsData, Observer<ExerciseReportDetailVO> {
            if (it != null) {
                synchronized(lock) {
                    reportDetail = it
                    currentQuestionId = it.questionId
                    // A QuestionVO cached from an earlier query result is attached straight away,
                    // so the bar shows the right query state before the new request returns.
                    val vo = studyTaskViewModel.questionCache[it.questionId]
                    if (vo != null) {
                        reportDetail?.questionVO = vo
                    }
                    // The header shows only when there is a previous question, and load-more is
                    // enabled only when there is a next one. Together they bound the index moves
                    // in the refresh listeners.
                    headerView.visibility = if (it.hasPrev) View.VISIBLE else View.GONE
                    refreshLayout.setEnableLoadMore(it.hasNext)
                    questionReportView.updateData(it, questionBar)
                    // Assumes itemDetailData holds an entry at the selected index. A question with
                    // no resource id (resId) has no assistant analysis to ask for.
                    exerciseStatisticsViewModel.itemDetailData.value!!.data!![selected.value!!].resId?.let { resId ->
                        exerciseStatisticsViewModel.requestAssistantData(it.questionId, resId)
                    }
                    bindQuestionBar(it)
                    //更新推荐答案
                    if (it.type == 5) {
                        exerciseStatisticsViewModel.loadRecommendAnswers(exerciseStatisticsViewModel.taskId,
                                it.questionId, it.index - 1)
                    }

                    // The mark view is found from the fragment root on every detail; it is
                    // selected and visible only when the question is marked.
                    view!!.findViewById<View>(R.id.question_mark_view).isSelected = it
                            .mark
                    view!!.findViewById<View>(R.id.question_mark_view).visibility =
                            if (it.mark) View.VISIBLE else View.GONE

                    // A query for this question is fetched only when the router's study task
                    // reports it is enabled for this activity. The result arrives in the
                    // queryResult observer.
                    val studyTask = Router.studyTask
                    if (studyTask != null && studyTask.isTaskEnabled(activity as FragmentActivity)) {
                        studyTaskViewModel.getQueryQuestion(it.questionId, QueryVO.TYPE_EXAM)
                    }
                }
            }
        })
        // Bound to this fragment's lifecycle and removed again when its view is destroyed.
        studyTaskViewModel.queryResult.observe(this, Observer<RepositoryData<QuestionVO>> {
            // Every successful result is cached by targetId. It is applied to the screen only
            // while the shown detail is still that question, since the selection may have moved
            // before the result arrived. Errors are ignored, and exceptions while applying are
            // printed instead of thrown.
            if (it != null) {
                try {
                    if (it.isSuccess()) {
                        val vo = it.data
                        if (vo != null) {
                            studyTaskViewModel.questionCache.put(vo.targetId, vo)
                            synchronized(lock) {
                                if (reportDetail != null && reportDetail!!.questionId == vo.targetId) {
                                    reportDetail!!.questionVO = vo
                                    questionBar?.setQueryStatus(vo.isCommented)
                                    // The callback lets the report view toggle the solved state
                                    // through loadQuestion.
                                    questionReportView.onQuestionLoaded(vo) { loadQuestion(vo) }
                                }
                            }
                        }
                    } else if (it.isError()) {
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        exerciseStatisticsViewModel.recommendData.observe(this,
                Observer<Pair<String, List<RecommendAnswerVO>>> {
                    // The pair's first value is the question id. Answers for any other question
                    // are dropped, and for a match the view and bar are rebound with the new list.
                    if (it != null && it.first == currentQuestionId && reportDetail != null) {
                        val vo = reportDetail
                        if (vo != null){
                            vo.recommendAnswerList = it.second as MutableList<RecommendAnswerVO>
                            questionReportView.updateData(vo, questionBar)
                            bindQuestionBar(vo)
                        }
                    }
                })
        transformer.observeErrorReason(errorReasonViewModel.errorReason, listData,
                exerciseStatisticsViewModel.itemDetailData, Observer<ExerciseItemDetail> {
            // The edited item detail is written back at the selected item's questionOrder only
            // when the view model's index equals this fragment's type. Assigning selected to
            // itself then makes the detail stream emit again with the edited item.
            if (exerciseStatisticsViewModel.index == exerciseType) {
                (exerciseStatisticsViewModel.itemDetailData.value!!.data as MutableList)[listData.value!![selected.value!!].questionOrder] = it!!
            }
            selected.value = selected.value
        })
        // Receives a question id and query text; they are applied only if the shown detail is that
        // question. A local QuestionVO marked as commented updates the bar and view at once, and a
        // fresh query request follows to replace it.
        queryQuestionViewModel.pair.observe(this, Observer<Pair<String, String>> {
            if (it != null) {
                val questionId = it.first
                val query = it.second
                reportDetail?.let { it1 ->
                    if (it1.questionId == questionId) {
                        val props = mutableMapOf<String, Any>().apply {
                            this[FridayEventProps.subject] = exerciseStatisticsViewModel.questionId
                                    ?: ""
                            this[FridayEventProps.taskId] = exerciseStatisticsViewModel.taskId
                            this[FridayEventProps.questionId] = questionId
                        }
                        FridayUtil.trackEventWithProps("pad_ask_submit_click", props)
                        val vo = QuestionVO().apply {
                            this.isCommented = true
                            this.myQuery = query
                            this.targetId = questionId
                        }
                        it1.questionVO = vo
                        bindQuestionBar(it1)
                        questionReportView.onQuestionLoaded(vo){

                        }
                        studyTaskViewModel.getQueryQuestion(questionId, QueryVO.TYPE_EXAM)
                        // The question is merged into the query result list: it is found in
                        // allResultData by id, appended, sorted by questionOrder, and
                        // de-duplicated by id, keeping the first of each. Orders [1, 4] plus 3
                        // give [1, 3, 4], and adding 4 again keeps one entry. With no list yet a
                        // single-item list is made; if allResultData lacks the question, nothing
                        // changes.
                        var temp = exerciseStatisticsViewModel.queryResultData.value
                        val item = exerciseStatisticsViewModel.allResultData.value?.find {
                            it.questionId == questionId
                        }
                        if (item == null){
                            return@Observer
                        }
                        temp = if (temp != null) {
                            (temp as MutableList<AnswerCorrectResult>).add(item)
                            temp.sortBy { list1 -> list1.questionOrder }
                            temp.distinctBy { item -> item.questionId }
                        } else {
                            mutableListOf(item)
                        }
                        // When the type is 3, listData is this same LiveData, so this fragment's
                        // own list refreshes too.
                        exerciseStatisticsViewModel.queryResultData.value =
                                temp

                    }
                }

            }
        })

        // Answers the toggleSolved call from loadQuestion. Any non-null state removes the loading
        // view. Success rebinds the cached QuestionVO of the shown question, and error shows a
        // toast; both clear queryInFlight, while other states leave it set.
        studyTaskViewModel.solvedState.observe(this, Observer<RepositoryData<QuestionVO>> {
            if (it != null) {
                val viewGroup = view!!.findViewById<FrameLayout>(R.id.flRootView)
                viewGroup.removeLoadingView()
                if (it.isSuccess()) {
                    queryInFlight = false
                    val questionVO = studyTaskViewModel.questionCache[reportDetail?.questionId]
                    if (questionVO != null) {
                        questionReportView.onQuestionLoaded(questionVO) { loadQuestion(questionVO) }
                    }
                } else if (it.isError()) {
                    queryInFlight = false
                    Toast.makeText(context, R.string.common_request_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Toggles the solved state by sending the inverse of isSolved. It returns at once while a
     * toggle is in flight and otherwise shows a loading view. An analytics event is recorded only
     * when isSolved was false before the call.
     */
    private fun loadQuestion(vo: QuestionVO) {
        if (queryInFlight) {
            return
        }
        val viewGroup = view!!.findViewById<FrameLayout>(R.id.flRootView)
        viewGroup.addLoadingView()
        queryInFlight = true
        vo.type = QueryVO.TYPE_EXAM
        studyTaskViewModel.toggleSolved(vo.uid, vo.targetId, !vo.isSolved)
        if (!vo.isSolved) {
            val props = mutableMapOf<String, Any>().apply {
                this[FridayEventProps.subject] = exerciseStatisticsViewModel.questionId ?: ""
                this[FridayEventProps.taskId] = exerciseStatisticsViewModel.taskId
                this[FridayEventProps.questionId] = this@ExerciseReportFragment.reportDetail?.questionId ?: ""
            }
            FridayUtil.trackEventWithProps("pad_ask_resolved_click", props)
        }
    }

    /**
     * Shows the bar and sets its AI button, wrong-reason and query state from the detail. The
     * click listener is replaced on each call and captures this detail. The detail's questionVO
     * must already be set.
     */
    private fun bindQuestionBar(vo: ExerciseReportDetailVO) {
        questionBar?.visibility = View.VISIBLE
        questionBar?.setAiVisible(vo.showAiButton)
        questionBar?.setWrongReasonVisible(vo.error)
        questionBar?.setQueryStatus(vo.questionVO!!.isCommented)
        questionBar?.setListener(object : TaskExamQuestionBar.OnQueryListener {
            override fun onQuery() {
                val props = mutableMapOf<String, Any>().apply {
                    this[FridayEventProps.subject] = exerciseStatisticsViewModel.questionId ?: ""
                    this[FridayEventProps.taskId] = exerciseStatisticsViewModel.taskId
                    this[FridayEventProps.questionId] = vo.questionId
                }
                // If no query exists yet, the tap opens the query input screen for this question
                // and task. Otherwise it requests the existing query again and the report view
                // builds its header view.
                if (!vo.questionVO!!.isCommented) {
                    FridayUtil.trackEventWithProps("pad_ask_click", props)
                    //提问
                    QueryInputActivity.start(context!!, vo.questionId, QueryVO.TYPE_EXAM,
                            exerciseStatisticsViewModel.taskId, false, "")
                } else {
                    FridayUtil.trackEventWithProps("pad_ask_mine_click", props)
                    // The question asked and the teacher's reply, shown at the foot the view scrolls to.
                    studyTaskViewModel.getQueryQuestion(vo.questionId, QueryVO.TYPE_EXAM)
                    questionReportView.createHeaderView()
                }
            }

        })
    }

    /**
     * Null or empty results replace the report with the subclass's message and hide the bar.
     * Otherwise both report views get the exhibit-answer value, since either may be shown after a
     * swap. The list appears only for more than one result, and the bar's left margin follows
     * whether it is shown.
     */
    private fun updateReportFragment(vo: ExerciseReportFragmentVO) {
        if (vo.correctResults == null || vo.correctResults!!.isEmpty()) {
            bindMessageView(messageTextView)
            messageTextView.visibility = View.VISIBLE
            reportLayout.visibility = View.GONE
            questionBar?.visibility = View.GONE
            return
        }
        messageTextView.visibility = View.GONE
        reportLayout.visibility = View.VISIBLE
        questionReportView.updateExhibitAnswer(vo.exhibitAnswer)
        questionBackupReportView.updateExhibitAnswer(vo.exhibitAnswer)
        if (vo.correctResults != null && vo.correctResults!!.size > 1) {
            if (isQuestionListEnabled()) {
                selected.value = 0
            }
            questionListView.loadAnswers(vo.correctResults!!, selected.value ?: 0)
            questionListView.visibility = View.VISIBLE
            updateBarMargin(false)
        } else {
            questionListView.visibility = View.GONE
            updateBarMargin(true)
        }
    }

    /**
     * When isNeed is true the bar's left margin is 0; when false it is 160.67 dp converted to
     * pixels for the context. Assigning layoutParams back makes the bar apply the change.
     */
    private fun updateBarMargin(isNeed: Boolean) {
        questionBar?.run {
            val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
            if (isNeed) {
                layoutParams.leftMargin = 0
            } else {
                layoutParams.leftMargin = DensityUtils.dp2px(this@ExerciseReportFragment.context!!, 160.67f)
            }
            this.layoutParams = layoutParams
        }
    }


    /**
     * Only these three observers are removed with the view; the assistant and solvedState
     * observers stay tied to the fragment's own lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        studyTaskViewModel.queryResult.removeObservers(this)
        exerciseStatisticsViewModel.recommendData.removeObservers(this)
        queryQuestionViewModel.pair.removeObservers(this)
    }

    companion object
}
