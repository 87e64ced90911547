/*
 * Shows an exercise report for one answer category: a question list on the side, a detail view for
 * the selected question, and a bar for asking and resolving queries. onCreateView picks the
 * category's list LiveData, binds the views, wires pull-down and pull-up gestures to move to the
 * previous or next question, then registers observers that rebuild the shown detail whenever the
 * list, the detail data or the `selected` index changes. List taps, gestures and error-reason
 * updates all write `selected`, and the detail observer records the shown question in
 * curReportDetailVO and curQuestionId. Query, recommended-answer and marking results are applied
 * only when they match that recorded question. Subclasses supply the category code, the
 * empty-state text and whether the selection resets on each list update.
 */
package com.renvivex.eclass.studentzone.ui.fragment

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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.ui.activity.QueryInputActivity
import com.renvivex.eclass.studentzone.ui.widget.exercise.QuestionReportListView
import com.renvivex.eclass.studentzone.ui.widget.exercise.QuestionReportView
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.ui.widget.selector.BaseSelectorController
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.QueryQuestionViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportActivityVoTransformer
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportFragmentVO
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.vo.task.QueryVO
import com.renvivex.eclass.studentzone.vo.task.QuestionVO

/**
 * Subclasses choose the category through getCategoryType, fill the empty message in onDataEmpty
 * and decide through resetOnRefresh whether every list update jumps back to the first question;
 * the selector listener lets taps in the question list drive the selection.
 */
abstract class ExerciseReportFragment : Fragment(), BaseSelectorController.IOnSelectChangedListener {

    /**
     * Codes returned by getCategoryType; initLiveData maps each one to a list in the view model,
     * and the error-reason observer compares the code with the view model's activatedIndex.
     */
    companion object {
        const val CATEGORY_ALL = 0
        const val CATEGORY_RIGHT = 1
        const val CATEGORY_WRONG = 2
        const val CATEGORY_QUERY = 3
    }

    /**
     * Stays CATEGORY_ALL until initLiveData stores the subclass's code in onCreateView.
     */
    private var category = CATEGORY_ALL

    /**
     * The answer results for this fragment's category; the `selected` index and the gesture
     * offsets all index into this list's value.
     */
    private lateinit var listData: LiveData<List<AnswerCorrectResult>>

    private lateinit var voData: MediatorLiveData<ExerciseReportDetailVO>

    private lateinit var questionListView: QuestionReportListView
    internal lateinit var questionReportView: QuestionReportView
    /**
     * A second detail view built in code. Each gesture swaps it with questionReportView, so a
     * fresh view slides in while the old one is cleared and kept for the next swap.
     */
    private lateinit var questionBackupReportView: QuestionReportView
    private lateinit var messageTextView: TextView
    private lateinit var reportLayout: View
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var questionReportViewContainer: FrameLayout
    private lateinit var headerView: View

    /**
     * Both transitions are created in a posted runnable in initView, after the container has a
     * measured height, and are assigned to the container just before each swap.
     */
    private lateinit var prevTransition: LayoutTransition
    private lateinit var nextTransition: LayoutTransition

    private val exerciseStatisticsViewModel: ExerciseReportDetailViewModel by viewModelDelegate()
    private val errorReasonViewModel: ErrorReasonViewModel by viewModelDelegate()
    private val queryQuestionViewModel: QueryQuestionViewModel by viewModelDelegate()
    private val studyTaskViewModel: StudyTaskViewModel by viewModelDelegate()
    private val studyTaskDetailViewModel: StudyTaskDetailViewModel by viewModelDelegate()

    /**
     * The detail and question id currently on screen; the detail observer writes them, and the
     * query, recommended-answer and marking observers read them to discard results for other
     * questions.
     */
    private var curReportDetailVO: ExerciseReportDetailVO? = null
    private var curQuestionId: String? = null

    /**
     * Position in listData's value of the shown question. The list observer sets it first, and the
     * gesture handlers read it with !!, so they expect it to hold a value by then.
     */
    private val selected = MutableLiveData<Int>()

    private var init = false

    private var taskExamQuestionBar: TaskExamQuestionBar? = null

    /**
     * True while a solved-toggle request is pending; markSolveStatus ignores clicks while it is
     * set, and the markSolvedLiveData observer clears it on success or error.
     */
    private var isMarking = false

    /**
     * Monitor for the synchronized blocks in the detail observer and the query-result observer,
     * which both read and write curReportDetailVO.
     */
    private val lockObject = Any()

    /**
     * When true, updateUI resets the selection to 0 on every list update, and the list observer
     * sets init on every delivery instead of only the first.
     */
    abstract fun resetOnRefresh(): Boolean

    /**
     * The order matters: initLiveData must set listData before initDataTransformer observes it,
     * and findViews must bind the views before initView attaches listeners to them. The layout is
     * inflated without a parent, so the container supplies its layout params.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LayoutInflater.from(activity).inflate(R.layout.exercise_report_layout, null)
        initLiveData()
        findViews(root)
        initView()
        initDataTransformer()
        return root
    }

    private fun findViews(root: View) {
        questionListView = root.findViewById(R.id.question_report_list)
        questionReportView = root.findViewById(R.id.question_report_view)
        messageTextView = root.findViewById(R.id.message_text_view)
        reportLayout = root.findViewById(R.id.report_layout)
        refreshLayout = root.findViewById(R.id.refresh_layout)
        questionReportViewContainer = root.findViewById(R.id.question_report_view_container)
        headerView = root.findViewById(R.id.refresh_header_view)
        taskExamQuestionBar = root.findViewById(R.id.taskExamQuestionBar)
        // Created here rather than inflated, with a fixed width from resources, full height and
        // centred gravity, so it sits in the container like the inflated view; activity!! expects
        // the fragment to be attached.
        questionBackupReportView = QuestionReportView(activity!!)
        val width = resources.getDimensionPixelSize(R.dimen.exercise_report_view_width)
        val params = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        questionBackupReportView.overScrollMode = View.OVER_SCROLL_NEVER
        questionBackupReportView.layoutParams = params
    }


    @SuppressLint("ObjectAnimatorBinding")
    private fun initView() {

        // Posted so the container has been laid out and its height is known. Previous slides the
        // incoming view down from one container height above, and next slides it up from one
        // height below; e.g. a height of 800 starts them at -800 and 800, each over 100 ms.
        questionReportViewContainer.post {
            prevTransition = LayoutTransition()
            prevTransition.setAnimator(
                LayoutTransition.APPEARING,
                ObjectAnimator.ofFloat(null, "Y", -questionReportViewContainer.height.toFloat(), 0f)
            )

            nextTransition = LayoutTransition()
            nextTransition.setAnimator(
                LayoutTransition.APPEARING,
                ObjectAnimator.ofFloat(null, "Y", questionReportViewContainer.height.toFloat(), 0f)
            )

            prevTransition.duration = 100
            nextTransition.duration = 100
        }

        // Pull-down moves to the previous question. finishRefresh(0) closes the header at once,
        // and the header is only visible when the detail has a previous question. With selected 3,
        // the swap runs and the list is asked to select index 2; at index 0 nothing happens.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshLayout.finishRefresh(0)
                val selected = selected.value!!
                if (selected > 0) {
                    questionReportViewContainer.layoutTransition = prevTransition
                    swapReportView()
                    questionListView.setSelection(this@ExerciseReportFragment.selected.value!! - 1)
                }
            }
        })
        // Pull-up moves to the next question. Load-more is enabled only when the shown detail
        // reports hasNext, so no bounds check is made here before the list is asked to select
        // selected + 1.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                refreshlayout.finishLoadMore(0)
                questionReportViewContainer.layoutTransition = nextTransition
                swapReportView()
                questionListView.setSelection(this@ExerciseReportFragment.selected.value!! + 1)
            }
        })
        questionListView.setOnSelectChangedListener(this)
    }

    /**
     * The outgoing view is removed, then cleared with an empty detail so it holds nothing stale
     * when it is reused. The question bar is hidden until the detail observer shows it again.
     * Adding the other view triggers the APPEARING animation of whichever transition the caller
     * has just set on the container.
     */
    private fun swapReportView() {
        questionReportViewContainer.removeView(questionReportView)
        questionReportView.updateData(ExerciseReportDetailVO())
        taskExamQuestionBar?.visibility = View.GONE
        val oldReport = questionReportView
        questionReportView = questionBackupReportView
        questionBackupReportView = oldReport
        questionReportViewContainer.addView(questionReportView)
    }

    /**
     * Only the view currently on screen receives the task id; the spare view is not resumed.
     */
    override fun onResume() {
        super.onResume()
        questionReportView.onResume(exerciseStatisticsViewModel.currentTaskId)
    }

    private fun initDataTransformer() {
        val transformer = ExerciseReportActivityVoTransformer(this)
        // Runs on each combined update of the category list and the base report info. The shown
        // index is the position of the question whose id equals the view model's recommendId, or 0
        // when there is no match. If several match, the last one wins. Its mark flag is copied
        // into the VO. For example, a match at index 4 selects 4 before updateUI runs.
        transformer.observeListData(
            listData,
            exerciseStatisticsViewModel.exerciseReportBaseInfoLiveData,
            object : Observer<ExerciseReportFragmentVO> {
                override fun onChanged(it: ExerciseReportFragmentVO?) {
                    it?.let { vo ->
                        var newSelectedId = 0
                        listData.value?.forEachIndexed { index, answerCorrectResult ->
                            if (answerCorrectResult.questionId == exerciseStatisticsViewModel.recommendId) {
                                vo.mark = answerCorrectResult.mark
                                newSelectedId = index
                            }
                        }
                        selected.value = newSelectedId
                        updateUI(vo)
                        if (resetOnRefresh() || !init) {
                            init = true
                        } else {
                            return
                        }
                    }
                }
            })

        // Runs whenever the transformer builds the detail for the selected question. Under the
        // lock it records the shown question and replaces its questionVO with the cached query
        // from queryVOMap, if there is one, so the bar shows a known query state before any fetch
        // returns.
        voData = transformer.observeQuestionReportDetail(
            exerciseStatisticsViewModel.exerciseItemDetailData,
            selected,
            listData,
            exerciseStatisticsViewModel.exerciseStatisticsLiveData,
            object : Observer<ExerciseReportDetailVO?> {
                override fun onChanged(it: ExerciseReportDetailVO?) {
                    it?.let { vo ->
                        synchronized(lockObject) {
                            curReportDetailVO = vo;
                            curQuestionId = vo.questionId
                            val queryVO = studyTaskViewModel.queryVOMap[vo.questionId]
                            if (queryVO != null) {
                                curReportDetailVO?.questionVO = queryVO
                            }
                            // These two flags bound the gestures: the pull-down header appears
                            // only if hasPrev is set, and pull-up only if hasNext is set.
                            headerView.visibility =
                                if (vo.hasPrev) View.VISIBLE else View.GONE
                            refreshLayout.setEnableLoadMore(vo.hasNext)
                            questionReportView.updateData(vo, taskExamQuestionBar)
                            setQuestionBarLayout(vo)
                            // For type 5 the recommended-answer status is requested with vo.index
                            // - 1; for example, index 3 passes 2. The reply arrives through
                            // currentUpdateQuestion, which is observed below.
                            if (vo.type == 5) {
                                //当前行为推荐作业
                                exerciseStatisticsViewModel.loadRecommendAnswerStatus(
                                    exerciseStatisticsViewModel.currentTaskId,
                                    vo.questionId,
                                    vo.index - 1
                                )
                            }
                            // The mark indicator is both selected and visible only when the
                            // question is marked.
                            requireView().findViewById<View>(R.id.question_mark_view).isSelected =
                                vo.mark
                            requireView().findViewById<View>(R.id.question_mark_view).visibility =
                                if (vo.mark) View.VISIBLE else View.GONE
                            // Queries are fetched only for tasks that support them; the result
                            // comes back through currentQueryLiveData.
                            if (studyTaskDetailViewModel.currentTaskSupportQuery) {
                                studyTaskViewModel.getQueryQuestion(vo.questionId, QueryVO.TYPE_EXAM);
                            }
                        }
                    }
                }
            });
        // Every successful query result is cached by targetId. It changes the screen only if the
        // result still belongs to the question on display, so a late reply for a question the user
        // has already left only fills the cache. The view's resolve callback calls
        // markSolveStatus.
        studyTaskViewModel.currentQueryLiveData.observe(
            viewLifecycleOwner,
            Observer<RepositoryData<QuestionVO>> { data ->
                data?.let { data ->
                    try {
                        if (data.isSuccess) {
                            data.data?.let {
                                studyTaskViewModel.queryVOMap.put(data.data!!.targetId, data.data)
                                synchronized(lockObject) {
                                    if (curReportDetailVO != null && curReportDetailVO!!.questionId == it.targetId) {
                                        curReportDetailVO?.questionVO = it;
                                        taskExamQuestionBar?.setQueryStatus(it.isCommented)
                                        questionReportView.updateQueryLayout(it) {
                                            markSolveStatus(it)
                                        }
                                    }
                                }
                            }
                        } else if (data.isError) {
                        }
                    } catch (e: Exception) {
                        // Any exception while applying a query result is printed and swallowed, so
                        // the observer stays registered.
                        e.printStackTrace()
                    }
                }
            })

        // Applies a recommended-answer list only if its question id matches curQuestionId, then
        // re-renders the detail and the bar from the updated VO.
        exerciseStatisticsViewModel.currentUpdateQuestion.observe(
            viewLifecycleOwner,
            Observer<Pair<String, List<RecommendAnswerVO>>> {
                it?.let { (questionId, recommendAnswerList) ->
                    if (questionId == curQuestionId && curReportDetailVO != null) {
                        curReportDetailVO?.let { detail ->
                            detail.recommendAnswerList = recommendAnswerList as MutableList<RecommendAnswerVO>
                            questionReportView.updateData(detail, taskExamQuestionBar)
                            setQuestionBarLayout(detail)
                        }
                    }
                }
            })

        // Runs when an error reason changes. The edited item replaces the slot at the selected
        // item's questionOrder in the shared detail list; for example, selected 2 with
        // questionOrder 7 replaces slot 7.
        transformer.observeErrorReason(
            errorReasonViewModel.errorReason,
            listData,
            exerciseStatisticsViewModel.exerciseItemDetailData,
            object : Observer<ExerciseItemDetail> {
                override fun onChanged(it: ExerciseItemDetail?) {
                    // Several category fragments share the detail data, so only the fragment whose
                    // category is active writes the error reason into the selected question's slot.
                    if (exerciseStatisticsViewModel.activatedIndex == category) {
                        exerciseStatisticsViewModel.exerciseItemDetailData.value!!.data!![listData.value!![selected.value!!].questionOrder] =
                            it!!
                    }
                    // Assigning the same value re-emits `selected`, so the detail transformer
                    // rebuilds the shown VO from the edited detail data.
                    selected.value = selected.value
                }
            }
        )
        // Runs after the user submits a query. If it belongs to the shown question, the observer
        // logs the submit event and shows a local QuestionVO marked as commented with the query
        // text. It then refetches the query from the server and adds the question to the query
        // category's list.
        queryQuestionViewModel.queryQuestionLiveData.observe(
            viewLifecycleOwner,
            Observer { pair ->
                pair?.let {
                    val questionId = it.first
                    val question = it.second
                    curReportDetailVO?.let { data ->
                        if (data.questionId == questionId) {
                            val propsMap = LinkedHashMap<String, String>()
                            propsMap[FridayConstants.FridayEventProps.SUBJECT] =
                                exerciseStatisticsViewModel.getSubjectName() ?: ""
                            propsMap[FridayConstants.FridayEventProps.TASK_ID] =
                                exerciseStatisticsViewModel.currentTaskId
                            propsMap[FridayConstants.FridayEventProps.QUESTION_ID] = questionId
                            FridayUtil.onEvent("pad_ask_submit_click", propsMap)
                            val vo = QuestionVO();
                            vo.isCommented = true;
                            vo.myQuery = question
                            vo.targetId = questionId
                            data.questionVO = vo;
                            setQuestionBarLayout(
                                data
                            )
                            questionReportView.updateQueryLayout(
                                vo
                            ) {}
                            studyTaskViewModel.getQueryQuestion(questionId, QueryVO.TYPE_EXAM)
                            // The question's result is taken from the full list. If a query list
                            // exists, the result is appended, the list is sorted by questionOrder
                            // and duplicates by questionId are dropped, keeping the first. For
                            // example, orders [2, 9] plus 5 give [2, 5, 9]. Without a list, a new
                            // one holds just this result.
                            val queryList =
                                exerciseStatisticsViewModel.queryResultLiveData.value as MutableList<AnswerCorrectResult>?
                            val allQueryResult =
                                exerciseStatisticsViewModel.allAnswerCorrectResultLiveData.value
                            allQueryResult?.find { answerCorrectResult -> answerCorrectResult.questionId == questionId }
                                ?.let {
                                    queryList?.let {
                                        it.add(allQueryResult.find { queryVO -> queryVO.questionId == questionId }!!)
                                        it.sortBy { answerCorrectResult ->
                                            answerCorrectResult.questionOrder
                                        }
                                        exerciseStatisticsViewModel.queryResultLiveData.setValue(
                                            queryList.distinctBy { queryResult ->
                                                queryResult.questionId
                                            })
                                    } ?: run {
                                        val queryResultList = mutableListOf<AnswerCorrectResult>()
                                        queryResultList.add(allQueryResult.find { answerCorrectResult ->
                                            answerCorrectResult.questionId == questionId
                                        }!!)
                                        exerciseStatisticsViewModel.queryResultLiveData.value =
                                            queryResultList
                                    }
                                }
                        }
                    }
                }
            })

        // Observed with the fragment itself as owner rather than the view's lifecycle. The loading
        // overlay is hidden on every result. On success the current question's cached QuestionVO
        // is re-rendered, and on error a toast appears.
        studyTaskViewModel.markSolvedLiveData.observe(this, Observer<RepositoryData<QuestionVO>> { data ->
            data?.let {
                val container: FrameLayout = requireView().findViewById(R.id.flRootView)
                container.hideNetworkRequestLoadingView()
                if (data.isSuccess) {
                    isMarking = false;
                    val questionId = curReportDetailVO?.questionId
                    val questionVO = studyTaskViewModel.queryVOMap[questionId]
                    questionVO?.let {
                        questionReportView.updateQueryLayout(
                            it
                        ) { markSolveStatus(it) }
                    }
                } else if (data.isError) {
                    isMarking = false;
                    Toast.makeText(context, R.string.common_request_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Shows a loading overlay and requests the opposite of the current isSolved value, so each
     * call toggles. The resolved event is logged only when an unsolved query is being marked
     * solved. A second call before the reply returns immediately.
     */
    internal fun markSolveStatus(vo: QuestionVO) {
        if (isMarking) {
            return
        }
        val container: FrameLayout = requireView().findViewById(R.id.flRootView)
        container.showNetworkRequestLoadingView()
        isMarking = true
        vo.type = QueryVO.TYPE_EXAM
        studyTaskViewModel.postExamQuerySolved(
            vo.uid, vo.targetId, !vo.isSolved, exerciseStatisticsViewModel.currentTaskId
        )
        if (!vo.isSolved) {
            val propsMap = LinkedHashMap<String, String>()
            propsMap[FridayConstants.FridayEventProps.SUBJECT] =
                exerciseStatisticsViewModel.getSubjectName() ?: ""
            propsMap[FridayConstants.FridayEventProps.TASK_ID] =
                exerciseStatisticsViewModel.currentTaskId
            propsMap[FridayConstants.FridayEventProps.QUESTION_ID] = curReportDetailVO?.questionId ?: ""
            FridayUtil.onEvent("pad_ask_resolved_click", propsMap)
        }
    }

    /**
     * Shows the bar and sets its AI button, error state and query status; it expects vo.questionVO
     * to be non-null. The click listener opens the query input screen if there is no query yet,
     * otherwise it scrolls the detail view to the existing query, logging a different event for
     * each case.
     */
    private fun setQuestionBarLayout(vo: ExerciseReportDetailVO) {
        taskExamQuestionBar?.visibility = View.VISIBLE
        taskExamQuestionBar?.showAI(vo.showAiButton)
        taskExamQuestionBar?.showError(vo.error)
        taskExamQuestionBar?.setQueryStatus(vo.questionVO!!.isCommented)
        taskExamQuestionBar?.setListener(object : TaskExamQuestionBar.OnQueryListener {
            override fun onQueryClick() {
                val propsMap = LinkedHashMap<String, String>()
                propsMap[FridayConstants.FridayEventProps.SUBJECT] =
                    exerciseStatisticsViewModel.getSubjectName() ?: ""
                propsMap[FridayConstants.FridayEventProps.TASK_ID] =
                    exerciseStatisticsViewModel.currentTaskId
                propsMap[FridayConstants.FridayEventProps.QUESTION_ID] = vo.questionId
                if (!vo.questionVO!!.isCommented) {
                    FridayUtil.onEvent("pad_ask_click", propsMap)
                    QueryInputActivity.startMe(
                        context!!,
                        vo.questionId,
                        QueryVO.TYPE_EXAM,
                        exerciseStatisticsViewModel.currentTaskId,
                        false,
                        ""
                    );
                } else {
                    FridayUtil.onEvent("pad_ask_mine_click", propsMap)
                    questionReportView.moveToQueryLayout()
                }
            }
        })
    }

    /**
     * A null or empty result list shows the subclass's empty message and hides the report and bar.
     * Otherwise both detail views receive the answer-display flag, so a swap does not change it.
     */
    private fun updateUI(
        data: ExerciseReportFragmentVO
    ) {
        if (data.correctResults?.isEmpty() != false) {
            onDataEmpty(messageTextView)
            messageTextView.visibility = View.VISIBLE
            reportLayout.visibility = View.GONE
            taskExamQuestionBar?.visibility = View.GONE
        } else {
            messageTextView.visibility = View.GONE
            reportLayout.visibility = View.VISIBLE
            questionReportView.exhibitAnswer(data.exhibitAnswer)
            questionBackupReportView.exhibitAnswer(data.exhibitAnswer)
            data.correctResults?.let {
                // The side list appears only with two or more questions; with exactly one, the
                // list is hidden and the bar takes the full width.
                if (it.size >= 2) {
                    // Overrides the recommended index that the list observer chose just before
                    // calling updateUI.
                    if (resetOnRefresh()) {
                        selected.value = 0
                    }
                    questionListView.setQuestionData(it, selected.value ?: 0)
                    questionListView.visibility = View.VISIBLE
                    setQuestionBarStatus(false)
                } else {
                    questionListView.visibility = View.GONE
                    setQuestionBarStatus(true)
                }
            }

        }
    }

    /**
     * The left margin of 160.67 dp makes room for the side question list; in single mode the
     * margin is 0.
     */
    private fun setQuestionBarStatus(single: Boolean) {
        taskExamQuestionBar?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            if (single) {
                params.leftMargin = 0
            } else {
                params.leftMargin = DensityUtils.dip2px(context!!, 160.67f)
            }
            it.layoutParams = params
        }
    }

    abstract fun onDataEmpty(textView: TextView)

    /**
     * A code outside the four categories leaves listData unset, and the later access in
     * initDataTransformer throws UninitializedPropertyAccessException.
     */
    private fun initLiveData() {
        category = getCategoryType()
        when (category) {
            CATEGORY_ALL -> listData = exerciseStatisticsViewModel.allAnswerCorrectResultLiveData
            CATEGORY_RIGHT -> listData = exerciseStatisticsViewModel.rightAnswerCorrectResultLiveData
            CATEGORY_WRONG -> listData = exerciseStatisticsViewModel.wrongAnswerCorrectResultLiveData
            CATEGORY_QUERY -> listData = exerciseStatisticsViewModel.queryResultLiveData
        }
    }

    abstract fun getCategoryType(): Int

    /**
     * Resets the shared error reason to null when the fragment is destroyed, so the view model no
     * longer holds this fragment's last value.
     */
    override fun onDestroy() {
        super.onDestroy()
        errorReasonViewModel.errorReason.setValue(null)
    }

    /**
     * A tap in the list writes the new position, which drives the detail transformer, and stops
     * any recorded voice still playing from the previous question.
     */
    override fun onSelectChanged(position: Int, selectorItemView: ISelectorItemView?, selected: Boolean) {
        this.selected.value = position
        RecordVoicePlayer.getInstance().stop()
    }
}
