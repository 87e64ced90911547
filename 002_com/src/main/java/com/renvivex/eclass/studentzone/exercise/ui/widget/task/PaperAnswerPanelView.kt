/*
 * Shows one exam question at a time, with previous, next and commit buttons, and swaps its body
 * between a choice list, a fill-blank panel and a subjective panel according to the question's
 * type code. loadExamDetail stores the question list, gives each question index an empty selection
 * set and calls refreshView, which redraws everything for currentIndex. selectQuestion moves that
 * index and can notify the listener. Choice selections live in selectedAnswers, keyed by question
 * index. The same set objects are handed to PaperAnswerAdapter, and onAnswerChecked writes them to
 * the view model. setViewModel must run before a choice question is drawn, because
 * exerciseViewModel is lateinit and reading it earlier throws.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperAnswerFillBlankPanelView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperAnswerSubjectPanelView
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamDetailActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO

/**
 * Acts as the adapter's answer-check listener, so selections made in the option list come back
 * through onAnswerChecked.
 */
class PaperAnswerPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PaperAnswerAdapter.OnAnswerCheckListener {

    /**
     * Stays null until loadExamDetail runs; the button handlers check it so clicks before loading
     * do nothing.
     */
    private var examDetail: ExamDetailActivityVO? = null
    private var questionChangeListener: OnQuestionChangeListener? = null
    private var fullScreen: Boolean = false
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel

    /**
     * Set by refreshView to the uuid of the question at currentIndex; it is the key for reading
     * and writing answers in the view model.
     */
    private var currentQuestionUuid: String? = null
    /**
     * Created on first use by findCachedView; maps a layout id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Stays -1 until loadExamDetail sets it.
     */
    private var currentIndex: Int = -1
    /**
     * Maps a question index to the option indexes chosen for it. A LinkedHashSet keeps the order
     * of choice and drops repeated indexes.
     */
    private var selectedAnswers: LinkedHashMap<Int, MutableSet<Int>> = LinkedHashMap()
    /**
     * A shared text input given to the fill-blank and subjective panels; its dismissListener is
     * cleared each time before it is handed on.
     */
    var blankInputView: EditTextInputView? = null
    private val itemSpacing =
        context.resources.getDimension(R.dimen.paper_selection_item_spacing).toInt()
    private val largeSpacing = DensityUtils.dp2px(context, 53.33f)
    private val smallSpacing = DensityUtils.dp2px(context, 26.67f)
    /**
     * Sets the most columns per row in the full-screen grid, and the row width used to derive the
     * span count in the normal layout.
     */
    private val columnCount = 4

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this panel and
        // findCachedView can find them; initListeners must come after this call.
        LayoutInflater.from(context).inflate(R.layout.task_paper_answer_panel, this, true)
        orientation = VERTICAL
        initListeners()
    }

    private fun initListeners() {
        findCachedView<LinearLayout>(R.id.llPreviousQuestion).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (null != examDetail) {
                    // selectQuestion ignores an index outside the list, so pressing previous on
                    // the first question changes nothing.
                    selectQuestion(currentIndex - 1, true)
                }
            }
        })

        findCachedView<LinearLayout>(R.id.llNextQuestion).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (null != examDetail) {
                    selectQuestion(currentIndex + 1, true)
                }
            }
        })
        // This button is visible only on the last question; it just asks the listener to add its
        // view.
        findCachedView<LinearLayout>(R.id.llCommitAnswer).setOnClickListener {
            if (null != examDetail) {
                questionChangeListener?.addRightView()

            }

        }
    }

    /**
     * Replaces the selection set of every index in the new list with an empty one, so earlier
     * choices for those indexes are lost. The index is not checked here, and refreshView reads the
     * list at it directly, so an out-of-range index or an empty list throws.
     */
    fun loadExamDetail(examDetailActivityVO: ExamDetailActivityVO, index: Int = 0) {
        examDetail = examDetailActivityVO
        currentIndex = index

        for (i in 0 until examDetailActivityVO.examDetailVOList.size) {
            selectedAnswers[i] = LinkedHashSet()
        }

        refreshView()
    }

    /**
     * Works in a fixed order: set margins, enable and swap the navigation buttons, bind the label,
     * clear the option list, then build the body for the question type.
     */
    private fun refreshView() {
        //状态重置
        val margin =
            if (fullScreen) resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_large) else resources.getDimensionPixelSize(
                R.dimen.paper_navigation_margin_small
            )

        val llPreviousQuestion = findCachedView<LinearLayout>(R.id.llPreviousQuestion)
        llPreviousQuestion.layoutParams = (llPreviousQuestion.layoutParams as ViewGroup.MarginLayoutParams).apply { leftMargin =
            margin }

        val llNextQuestion = findCachedView<LinearLayout>(R.id.llNextQuestion)
        llNextQuestion.layoutParams = (llNextQuestion.layoutParams as ViewGroup.MarginLayoutParams).apply { rightMargin = margin }

        val llCommitAnswer = findCachedView<LinearLayout>(R.id.llCommitAnswer)
        llCommitAnswer.layoutParams = (llCommitAnswer.layoutParams as ViewGroup.MarginLayoutParams).apply { rightMargin = margin }

        // Example with 5 questions and currentIndex 4: previous is enabled and next is disabled,
        // so next is hidden and commit is shown in its place.
        llPreviousQuestion.isEnabled = currentIndex > 0
        findCachedView<TextView>(R.id.tvPreviousQuestion).isEnabled = llPreviousQuestion.isEnabled
        llNextQuestion.isEnabled =
            currentIndex < examDetail!!.examDetailVOList.size - 1
        findCachedView<TextView>(R.id.tvNextQuestion).isEnabled = llNextQuestion.isEnabled
        if (!llNextQuestion.isEnabled && examDetail!!.examDetailVOList.isNotEmpty()) {
            llNextQuestion.visibility = View.GONE
            llCommitAnswer.visibility = View.VISIBLE
        } else {
            llNextQuestion.visibility = View.VISIBLE
            llCommitAnswer.visibility = View.GONE
        }
        val examQuestionVO = examDetail!!.examDetailVOList[currentIndex]
        currentQuestionUuid = examQuestionVO.uuid
        findCachedView<PaperQuestionLabelView>(R.id.questionLabelView).bindQuestion(
            currentIndex + 1, examQuestionVO.type, examQuestionVO.questionScore
        )
        val recyclerViewOption: RecyclerView =
            findCachedView<RecyclerView>(R.id.recyclerViewOption)
        // Clears stale child views from the option list before it is rebuilt.
        recyclerViewOption.removeAllViews()
        // The count is read once, and index 0 is removed each time because every removal shifts
        // the rest down. Both setup methods add a new decoration on every refresh, so without this
        // the spacing would pile up.
        val itemDecorationCount = recyclerViewOption.itemDecorationCount
        for (i in 0 until itemDecorationCount) {
            recyclerViewOption.removeItemDecorationAt(0);
        }
        if (fullScreen) {
            // Calling findViewById on the RecyclerView returns the view itself, since its own id
            // matches, so this is the same list.
            showOptions(
                recyclerViewOption.findViewById<RecyclerView>(R.id.recyclerViewOption),
                examQuestionVO
            )
        } else {
            //普通试卷
            showOptionsForType(
                recyclerViewOption.findViewById<RecyclerView>(R.id.recyclerViewOption),
                examQuestionVO
            )
        }
    }

    /**
     * Full-screen body. Types 1 to 3 get a grid of options; a type code outside 1 to 5 changes no
     * panel visibility.
     */
    private fun showOptions(
        recyclerViewOption: RecyclerView, examQuestionVO: ExamQuestionVO
    ) {
        //1 单选 2 多选 3 判断 4 填空 5 主观
        when (examQuestionVO.type) {
            1, 2, 3 -> {
                findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility =
                    View.GONE
                findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility =
                    View.GONE
                recyclerViewOption.visibility = View.VISIBLE
                loadSelectedAnswers()
                setupChoiceList(
                    recyclerViewOption, examQuestionVO, examQuestionVO.options.size
                )
            }
            4 -> {
                showFillBlankPanel(examQuestionVO)
            }
            5 -> {
                showSubjectPanel(examQuestionVO)
            }
        }
    }

    /**
     * Reads the stored answers for the current uuid and parses each one as an Int into the current
     * question's set. Because it is a set, revisiting a question does not duplicate entries. A
     * non-numeric stored answer makes toInt throw.
     */
    private fun loadSelectedAnswers() {
        val answers = exerciseViewModel.getAnswer(currentQuestionUuid as String)
        if (!answers.isNullOrEmpty()) {
            answers.forEach {
                selectedAnswers[currentIndex]?.add(it.toInt())
            }
        }
    }

    /**
     * Drops any dismiss listener left on the shared input before passing it to the subjective
     * panel.
     */
    private fun showSubjectPanel(examQuestionVO: ExamQuestionVO) {
        blankInputView?.dismissListener = null
        findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility =
            View.GONE
        findCachedView<RecyclerView>(R.id.recyclerViewOption).visibility = View.GONE
        val paperAnswerSubjectPanelView =
            findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView)
        paperAnswerSubjectPanelView.setData(examQuestionVO)
        paperAnswerSubjectPanelView.setTextInputView(blankInputView)
        paperAnswerSubjectPanelView.visibility = View.VISIBLE
    }

    /**
     * Same hand-off as showSubjectPanel, but for the fill-blank panel, and the other two bodies
     * are hidden.
     */
    private fun showFillBlankPanel(examQuestionVO: ExamQuestionVO) {
        blankInputView?.dismissListener = null
        findCachedView<RecyclerView>(R.id.recyclerViewOption).visibility = View.GONE
        findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility =
            View.GONE

        val paperAnswerFillBlankPanelView =
            findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView)
        paperAnswerFillBlankPanelView.setData(examQuestionVO)
        paperAnswerFillBlankPanelView.setTextInputView(blankInputView)
        paperAnswerFillBlankPanelView.visibility = View.VISIBLE
    }

    /**
     * Type 3 puts every option in one row; the other types use min(count, 4) columns, so 6 options
     * lay out as 4 and then 2. The adapter gets the live selection set, so its changes show up in
     * selectedAnswers. A null option body is passed as an empty string.
     */
    private fun setupChoiceList(
        recyclerViewOption: RecyclerView,
        examQuestionVO: ExamQuestionVO,
        count: Int
    ) {
        recyclerViewOption.layoutManager =
            if (3 == examQuestionVO.type) GridLayoutManager(
                context, count
            ) else GridLayoutManager(
                context, if (count < columnCount) count else columnCount
            )
        val adapter = PaperAnswerAdapter(
            examQuestionVO.type,
            selectedAnswers[currentIndex]!!,
            context,
            count,
            examQuestionVO.order - 1,
            fullScreen,
            examQuestionVO.options.map { it.body ?: "" })
        adapter.setOnAnswerCheckListener(this)
        recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View, parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // Top gap applies only from the second row on (position 4 and up): 9 options get
                // smallSpacing, 5 to 8 options get largeSpacing, and 4 or fewer get none.
                if (count > columnCount * 2) {
                    outRect.top = if (position > columnCount - 1) smallSpacing else 0
                } else if (count > columnCount) {
                    outRect.top = if (position > columnCount - 1) largeSpacing else 0

                }
                //选项间的距离
                outRect.right = largeSpacing / 2
                // Half of largeSpacing on each side puts a full largeSpacing between neighbouring
                // options.
                outRect.left = largeSpacing / 2
            }
        })
        recyclerViewOption.adapter = adapter
        recyclerViewOption.visibility = View.VISIBLE
    }

    /**
     * Normal-mode list. It is re-centred horizontally only, and limit becomes the span count.
     * Example: 6 options give limit 2, so a 2-span staggered grid; 3 options give limit 1, so a
     * single-column linear list.
     */
    private fun setupStaggeredList(
        recyclerViewOption: RecyclerView, examQuestionVO: ExamQuestionVO, count: Int, limit: Int
    ) {
        var params = recyclerViewOption.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        if (limit > 1) {
            recyclerViewOption.layoutManager = StaggeredGridLayoutManager(
                limit, StaggeredGridLayoutManager.VERTICAL
            )
        } else {
            recyclerViewOption.layoutManager = LinearLayoutManager(context)
        }
        val adapter = PaperAnswerAdapter(
            examQuestionVO.type,
            selectedAnswers[currentIndex]!!,
            context,
            count,
            examQuestionVO.order - 1,
            fullScreen,
            examQuestionVO.options.map { it.body ?: "" })
        adapter.setOnAnswerCheckListener(this)
        if (limit > 1) {
            recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                    val spanIndex = layoutParams.spanIndex
                    // The first limit positions form the first row and get no top gap.
                    if (position >= limit) {
                        outRect.top = itemSpacing
                    } else {
                        outRect.top = 0
                    }
                    // Left insets by span: with 2 spans the second column gets half of
                    // largeSpacing; with 3 spans the middle gets half of smallSpacing and the last
                    // a full smallSpacing. With 4 or more spans no left inset is set.
                    if (limit == 2 && spanIndex > 0)
                        outRect.left = largeSpacing / 2
                    else if (limit == 3 && spanIndex == 1) {
                        outRect.left = smallSpacing / 2
                    } else if (limit == 3 && spanIndex == 2) {
                        outRect.left = smallSpacing
                    }
                }
            })
        } else {
            recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    // In a single column, each item after the first gets a top gap, and type 3
                    // uses the larger gap.
                    if (position > 0) {
                        outRect.top =
                            if (3 == examQuestionVO.type) largeSpacing else itemSpacing
                    } else {
                        outRect.top = 0
                    }
                }
            })
        }
        recyclerViewOption.adapter = adapter
    }


    /**
     * Normal-mode body, chosen by question type like showOptions.
     */
    private fun showOptionsForType(
        recyclerViewOption: RecyclerView, examQuestionVO: ExamQuestionVO
    ) {
        when (examQuestionVO.type) {
            1, 2, 3 -> {
                val count = examQuestionVO.options.size
                // Rounds count / 4 up. Example: 5 options give 1 + 1 = 2, which setupStaggeredList
                // uses as the span count.
                var limit = count / columnCount + if (count % columnCount > 0) 1 else 0
                findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility =
                    View.GONE
                recyclerViewOption.visibility = View.VISIBLE
                findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility =
                    View.GONE
                loadSelectedAnswers()
                setupStaggeredList(recyclerViewOption, examQuestionVO, count, limit)
            }
            4 -> {
                recyclerViewOption.visibility = View.GONE
                findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility =
                    View.VISIBLE
                showFillBlankPanel(examQuestionVO)
            }
            5 -> {
                findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility =
                    View.GONE
                recyclerViewOption.visibility = View.GONE
                showSubjectPanel(examQuestionVO)
            }
        }
    }

    /**
     * Reselecting the current index returns at once without a redraw. An out-of-range index, or no
     * loaded exam, is ignored. Only smooth calls, such as those from the buttons, tell the
     * listener, so programmatic moves do not echo back to it.
     */
    fun selectQuestion(index: Int, smooth: Boolean = false) {
        if (currentIndex == index) {
            return
        }
        examDetail?.takeIf { index in it.examDetailVOList.indices }?.let {
            currentIndex = index
            refreshView()
            if (smooth) {
                questionChangeListener?.onQuestionChanged(currentIndex)
            }
        }
    }

    fun setOnQuestionChangeListener(listener: OnQuestionChangeListener) {
        questionChangeListener = listener
    }

    /**
     * position is used as the key into selectedAnswers, so it must be a loaded question index or
     * the !! throws. The whole set is sent as strings to the view model under the current
     * question, and the listener then gets the same indexes. Nothing happens while no question
     * uuid is set.
     */
    override fun onAnswerChecked(position: Int) {
        if (currentQuestionUuid.isNullOrBlank()) return
        val checkedAnswers = selectedAnswers[position]!!.toList()
        val answers = checkedAnswers.map { it.toString() }
        exerciseViewModel.updateAnswer(
            2,
            currentIndex,
            currentQuestionUuid as String,
            answers,
            ""
        )
        questionChangeListener?.onAnswerChanged(position, checkedAnswers)

    }

    /**
     * Only stores the flag and forwards it to both panels; margins and the layout path change at
     * the next refreshView. The 40dp label margin is applied only when leaving full screen.
     */
    fun setFullScreenMode(fullScreen: Boolean) {
        this.fullScreen = fullScreen
        if (!this.fullScreen) {
            findCachedView<PaperQuestionLabelView>(R.id.questionLabelView).apply {
                layoutParams = (layoutParams as MarginLayoutParams).apply {
                    leftMargin = DensityUtils.dp2px(this@PaperAnswerPanelView.context, 40f)
                }
            }
        }
        findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setFullScreenMode(
            this.fullScreen
        )
        findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setFullScreenMode(
            this.fullScreen
        )
    }

    /**
     * Forwards the same view model to both child panels so all three share one answer store.
     */
    fun setViewModel(viewModel: AnswerExerciseBaseViewModel) {
        exerciseViewModel = viewModel
        findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setViewModel(
            exerciseViewModel
        )
        findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setViewModel(
            exerciseViewModel
        )

    }

    /**
     * Returns early while no exam is loaded. Type 5 refreshes the subjective panel; type 4 passes
     * the upload result to the fill-blank panel only when one is given. Other types ignore the
     * call.
     */
    fun onAttachmentUploaded(attachmentUploadVO: AttachmentUploadVO? = null) {
        examDetail?.examDetailVOList?.get(currentIndex)?.let {
            if (it.type == 5) {
                findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).refresh()
            } else if (it.type == 4 && attachmentUploadVO != null) {
                findCachedView<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).updateImageResult(
                    attachmentUploadVO
                )
            }
        }

    }

    /**
     * Needs a loaded exam, since the !! throws otherwise. Updates for questions other than the
     * current one are ignored, and only a type 5 question is refreshed.
     */
    fun onQuestionDataChanged(uuid: String) {
        examDetail!!.examDetailVOList[currentIndex].let {
            if (it.uuid != uuid) return
            if (it.type == 5) {
                findCachedView<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).refresh()

            }
        }
    }

    /**
     * The first request for an id calls findViewById and stores the result; later requests reuse
     * it. A null result is stored but looked up again next time, because of the null check. The
     * cast is unchecked, so asking for the wrong view type fails where the caller uses the result.
     */
    open fun <V : View> findCachedView(id: Int): V {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as V
    }

    /**
     * Callbacks from the panel to its host: question changes carry the new question index, answer
     * changes carry the chosen option indexes, and addRightView is sent by the commit button.
     */
    interface OnQuestionChangeListener {
        fun onQuestionChanged(currentQuestionNumber: Int)
        fun onAnswerChanged(currentQuestionNumber: Int, answerIndex: List<Int>)

        fun addRightView()
    }
}
