/*
 * Shows one exam question at a time from an ExamDetailActivityVO, with previous and next
 * navigation and a commit button that takes the place of next on the last question. refreshUI and
 * selectItem both end in setItemLayout. setItemLayout shows a RecyclerView of options for types 1
 * to 3, the fill-blank panel for type 4 or the subject panel for type 5, in a large or small
 * arrangement chosen by isFullScreen. Selection answers are kept per question in answerMap, seeded
 * from the view model and written back to it in onAnswerCheck. setViewModel must run before a
 * selection question is shown, because exerciseViewModel is lateinit.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView
import com.renvivex.eclass.studentzone.ui.widget.task.paper.PaperAnswerFillBlankPanelView
import com.renvivex.eclass.studentzone.ui.widget.task.paper.PaperAnswerSubjectPanelView
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamDetailActivityVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO

/**
 * Implements PaperAnswerAdapter.OnAnswerCheckListener, so each option adapter it creates reports
 * taps back through onAnswerCheck.
 */
class PaperAnswerPanelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), PaperAnswerAdapter.OnAnswerCheckListener {

    companion object {
        private const val TAG = "PaperAnswerPanelView"
    }

    /**
     * Null until refreshUI is called; the button handlers and selectItem do nothing while it is
     * null.
     */
    private var examDetailVO: ExamDetailActivityVO? = null
    private var onQuestionChangeListener: OnQuestionChangeListener? = null
    /**
     * Position in examDetailVOList of the question on screen; it is -1 until refreshUI sets it.
     */
    private var currentIndex: Int = -1
    /**
     * uuid of the question on screen, set in setItemLayout and used as the view-model key in
     * buildSelectionAnswer and onAnswerCheck.
     */
    private var questionId: String? = null
    /**
     * Chosen option indices, keyed by question index. Each set object is handed as-is to a
     * PaperAnswerAdapter, and onAnswerCheck later sorts the set stored here to build the reported
     * answer.
     */
    private var answerMap: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    private var isFullScreen: Boolean = false
    /**
     * Pixel gaps read by the item decorations below: subTop spaces rows in small layouts, and
     * spacingItem and spacingItem1 come from 53.33 dp and 26.67 dp.
     */
    private var subTop = resources.getDimension(R.dimen.paper_selection_item_spacing).toInt()
    private var spacingItem = DensityUtils.dip2px(context, 53.33f)
    private var spacingItem1 = DensityUtils.dip2px(context, 26.67f)
    /**
     * Reading this before setViewModel throws UninitializedPropertyAccessException, which
     * buildSelectionAnswer and onAnswerCheck would both do.
     */
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel
    /**
     * Shared text input passed to the fill-blank and subject panels; it may stay null.
     */
    private var inputView: EditTextInputView? = null
    /**
     * Column cap for options: big layouts use at most 4 columns, and small layouts use one column
     * per 4 options.
     */
    private var maxCount: Int = 4

    /**
     * The layout is inflated into this view first, so initView can find the buttons.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_answer_panel, this, true)
        setOrientation(VERTICAL)
        initView()
    }

    private fun initView() {
        // Each click moves one question and notifies the listener. selectItem drops targets
        // outside the list, so pressing previous on the first question does nothing.
        getLlPreviousQuestion().setOnClickListener {
            examDetailVO?.let {
                selectItem(currentIndex - 1, true)
                null
            }
        }
        getLlNextQuestion().setOnClickListener {
            examDetailVO?.let {
                selectItem(currentIndex + 1, true)
                null
            }
        }
        // Commit is forwarded only once data has been loaded.
        getLlCommitAnswer().setOnClickListener {
            examDetailVO?.let { onQuestionChangeListener?.onTriggerCommit() }
        }
    }

    fun setBlankInputView(input: EditTextInputView?) {
        this.inputView = input
    }

    /**
     * Replaces the data and empties every answer set, so stored answers are reloaded from the view
     * model when each selection question is built. questionIndex must be a valid index, since
     * setItemLayout reads that question without a check.
     */
    fun refreshUI(detail: ExamDetailActivityVO, questionIndex: Int = 0) {
        this.examDetailVO = detail
        currentIndex = questionIndex
        examDetailVO!!.let {
            for (i in 0 until it.examDetailVOList.size) {
                answerMap[i] = mutableSetOf()
            }
        }
        setItemLayout()
    }

    private fun setItemLayout() {
        // Full screen uses the larger margin for all three navigation buttons.
        val margin = if (isFullScreen) {
            resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_small)
        }
        getLlPreviousQuestion().run {
            ((layoutParams as MarginLayoutParams).apply {
                leftMargin = margin
            }).also {
                layoutParams = it
            }
        }
        getLlNextQuestion().run {
            ((layoutParams as MarginLayoutParams).apply {
                rightMargin = margin
            }).also {
                layoutParams = it
            }
        }
        getLlCommitAnswer().run {
            ((layoutParams as MarginLayoutParams).apply {
                rightMargin = margin
            }).also {
                layoutParams = it
            }
        }
        // Previous is enabled from the second question on, and its label TextView follows the
        // container's state.
        getLlPreviousQuestion().run {
            isEnabled = currentIndex > 0
            this@PaperAnswerPanelView.findViewById<TextView>(R.id.tvPreviousQuestion).isEnabled = isEnabled
        }
        getLlNextQuestion().run {
            // Next is enabled up to the second-to-last question. Example: with 5 questions, index
            // 4 disables it, so next is hidden and commit shown; at index 3 next shows and commit
            // hides.
            examDetailVO!!.let {
                isEnabled = currentIndex < it.examDetailVOList.size - 1
                this@PaperAnswerPanelView.findViewById<TextView>(R.id.tvNextQuestion).isEnabled = isEnabled
            }
            if (!isEnabled && examDetailVO!!.examDetailVOList.isNotEmpty()) {
                visibility = View.GONE
                getLlCommitAnswer().visibility = View.VISIBLE
            } else {
                visibility = View.VISIBLE
                getLlCommitAnswer().visibility = View.GONE
            }
        }
        examDetailVO!!.let {
            val questionVO = it.examDetailVOList[currentIndex]
            questionId = questionVO.uuid
            findViewById<PaperQuestionLabelView>(R.id.questionLabelView).run {
                // The label shows a 1-based question number.
                setQuestionText(currentIndex + 1, questionVO.type, questionVO.questionScore)
            }
            findViewById<RecyclerView>(R.id.recyclerViewOption).run {
                removeAllViews()
                // Each build adds one item decoration, so every old one is removed first. Removing
                // at 0 count times empties the list without indexing past its end. Without this,
                // offsets would pile up on each question change.
                val itemDecorationCount = itemDecorationCount
                for (i in 0 until itemDecorationCount) {
                    removeItemDecorationAt(0)
                }
                val recyclerViewOption = findViewById<RecyclerView>(R.id.recyclerViewOption)
                // Chooses the large or small option layout from the current full-screen mode.
                if (isFullScreen) {
                    inflateBigSizeRecyclerView(recyclerViewOption, questionVO)
                } else {
                    inflateSmallSizeRecyclerView(recyclerViewOption, questionVO)
                }
            }
        }
    }

    /**
     * Types 1 to 3 hide both panels and show the option grid; types 4 and 5 switch to their
     * panels; any other type changes nothing.
     */
    private fun inflateBigSizeRecyclerView(recyclerViewOption: RecyclerView, questionVO: ExamQuestionVO) {
        when (questionVO.type) {
            1, 2, 3 -> {
                findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.GONE
                findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility = View.GONE
                recyclerViewOption.visibility = View.VISIBLE
                buildSelectionAnswer()
                buildSelectionBigLayout(recyclerViewOption, questionVO, questionVO.options.size)
            }
            4 -> {
                buildBlankLayout(questionVO)
            }
            5 -> {
                buildSubjectLayout(questionVO)
            }
        }
    }

    /**
     * Adds the stored answers for questionId to the current set. Because it is a Set, revisiting a
     * question through selectItem adds no duplicates. Each stored answer must parse as an Int, or
     * toInt throws.
     */
    private fun buildSelectionAnswer() {
        val answerList = exerciseViewModel.getAnswer(questionId as String)
        if (!answerList.isNullOrEmpty()) {
            for (answer in answerList) {
                answerMap[currentIndex]?.run {
                    add(answer.toInt())
                }
            }
        }
    }

    private fun buildSubjectLayout(questionVO: ExamQuestionVO) {
        // Drops any dismiss listener left on the shared input view before the subject panel takes
        // it.
        inputView?.setDismissListener(null)
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerViewOption).visibility = View.GONE
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setData(questionVO)
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setTextInputView(this.inputView)
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility = View.VISIBLE
    }

    private fun buildBlankLayout(questionVO: ExamQuestionVO) {
        // Same clearing of the shared input's dismiss listener before the fill-blank panel takes
        // it.
        inputView?.setDismissListener(null)
        findViewById<RecyclerView>(R.id.recyclerViewOption).visibility = View.GONE
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility = View.GONE
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setData(questionVO)
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setTextInputView(this.inputView)
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.VISIBLE
    }

    private fun buildSelectionBigLayout(recyclerViewOption: RecyclerView, questionVO: ExamQuestionVO, size: Int) {
        // Type 3 puts every option in one row; other types wrap at maxCount columns. Example: 6
        // options give 4 columns and a second row of 2.
        if (3 == questionVO.type) {
            recyclerViewOption.layoutManager = GridLayoutManager(context, size)
        } else {
            val spanCount = if (size < maxCount) size else maxCount
            recyclerViewOption.layoutManager = GridLayoutManager(context, spanCount)
        }
        // refreshUI created a set for every index, so answerMap[currentIndex] exists here; the
        // adapter receives that same set object.
        PaperAnswerAdapter(questionVO.type, answerMap[currentIndex]!!, context, size, questionVO.order - 1, isFullScreen, questionVO.options.map {
            it.body
        }).run {
            setOnAnswerCheckListener(this@PaperAnswerPanelView)
            recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val itemPosition = parent.getChildAdapterPosition(view)
                    // Only items at position maxCount or later, the rows after the first, get a
                    // top gap: spacingItem1 with more than 8 options, spacingItem with 5 to 8, and
                    // none with 4 or fewer.
                    if (size > maxCount * 2) {
                        outRect.top = if (itemPosition > maxCount - 1) spacingItem1 else 0

                    } else if (size > maxCount) {
                        outRect.top = if (itemPosition > maxCount - 1) spacingItem else 0
                    }
                    // Half of spacingItem on each side gives a full spacingItem between
                    // neighbouring columns.
                    outRect.right = spacingItem / 2
                    outRect.left = spacingItem / 2
                }
            })
            recyclerViewOption.adapter = this
        }
        recyclerViewOption.visibility = View.VISIBLE
    }

    private fun buildSelectionSmallLayout(recyclerViewOption: RecyclerView, questionVO: ExamQuestionVO, size: Int, spanCount: Int) {
        ((recyclerViewOption.layoutParams) as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            removeRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // spanCount counts columns here; a single column uses a plain vertical list.
        if (spanCount > 1) {
            recyclerViewOption.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        } else {
            recyclerViewOption.layoutManager = LinearLayoutManager(context)
        }
        PaperAnswerAdapter(questionVO.type, answerMap[currentIndex]!!, context, size, questionVO.order - 1, isFullScreen, questionVO.options.map {
            it.body
        }
        ).run {
            onAnswerCheckListener = this@PaperAnswerPanelView
            if (spanCount > 1) {
                recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val itemPosition = parent.getChildAdapterPosition(view)
                        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                        val index = layoutParams.spanIndex
                        // Items outside the first row get subTop above them.
                        if (itemPosition >= spanCount) {
                            outRect.top = subTop
                        } else {
                            outRect.top = 0
                        }
                        // Later columns are shifted by left offsets. With 2 columns the second
                        // gets spacingItem/2; with 3 the middle gets spacingItem1/2 and the last
                        // gets spacingItem1. The first column gets none.
                        if (spanCount == 2 && index > 0) {
                            outRect.left = spacingItem / 2
                        } else if (spanCount == 3 && index == 1) {
                            outRect.left = spacingItem1 / 2
                        } else if (spanCount == 3 && index == 2) {
                            outRect.left = spacingItem1

                        }
                    }
                })
            } else {
                recyclerViewOption.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val itemPosition = parent.getChildAdapterPosition(view)
                        // In a single column every item after the first gets a top gap, and the
                        // gap is larger for type 3.
                        if (itemPosition > 0) {
                            outRect.top = if (3 == questionVO.type) spacingItem else subTop
                        } else {
                            outRect.top = 0
                        }
                    }
                })
            }
            recyclerViewOption.adapter = this
        }
    }

    private fun inflateSmallSizeRecyclerView(recyclerViewOption: RecyclerView, questionVO: ExamQuestionVO) {
        when (questionVO.type) {
            1, 2, 3 -> {
                // Example: 6 options give div 1 and remainder 2, so 2 columns in a staggered grid;
                // 4 options give 1 column and a linear list.
                val size = questionVO.options.size
                // one span per maxCount options, rounded up
                val div = size / maxCount
                val remainder = size % maxCount
                val spanCount = if (remainder > 0) 1 + div else div
                findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.GONE
                recyclerViewOption.visibility = View.VISIBLE
                findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).visibility = View.GONE
                buildSelectionAnswer()
                buildSelectionSmallLayout(recyclerViewOption, questionVO, size, spanCount)
            }
            // Type 4 shows the fill-blank panel, and type 5 shows the subject panel through
            // buildSubjectLayout.
            4 -> {
                recyclerViewOption.visibility = View.GONE
                findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.VISIBLE
                buildBlankLayout(questionVO)
            }
            5 -> {
                findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).visibility = View.GONE
                recyclerViewOption.visibility = View.GONE
                buildSubjectLayout(questionVO)
            }
        }
    }

    /**
     * Ignores the index already shown and any index outside the list. In this file only the
     * navigation buttons pass needNotifyParent true, so an outside caller using the default false
     * gets no onQuestionChange back.
     */
    fun selectItem(index: Int, needNotifyParent: Boolean = false) {
        if (currentIndex == index) {
            return
        }
        examDetailVO?.let {
            val count = it.examDetailVOList.size
            if (index in 0 until count) {
                currentIndex = index
                setItemLayout()
                if (needNotifyParent) {
                    onQuestionChangeListener?.onQuestionChange(currentIndex)
                }
            }
        }
    }

    fun setOnQuestionChangeListener(listener: OnQuestionChangeListener) {
        onQuestionChangeListener = listener
    }

    override fun onAnswerCheck(index: Int) {
        // Taps are dropped until a question uuid has been set.
        val id = questionId
        if (id.isNullOrBlank()) {
            return
        }
        // index must be a key created by refreshUI. The set is sorted ascending: for example {2,
        // 0} is stored as "0", "2" under currentIndex and reported to the listener as [0, 2].
        val answerList = answerMap[index]!!.sorted()
        exerciseViewModel.updateAnswer(2, currentIndex, id, answerList.map {
            it.toString()
        }, "")
        onQuestionChangeListener?.onAnswerUpdate(index, answerList)
    }

    private fun getLlNextQuestion(): LinearLayout {
        return findViewById<LinearLayout>(R.id.llNextQuestion)
    }

    private fun getLlPreviousQuestion(): LinearLayout {
        return findViewById<LinearLayout>(R.id.llPreviousQuestion)
    }

    private fun getLlCommitAnswer(): LinearLayout {
        return findViewById<LinearLayout>(R.id.llCommitAnswer)
    }

    /**
     * Takes effect on the next setItemLayout, because the current layout is not rebuilt here. Only
     * the non-full mode sets the label's left margin, to 40 dp.
     */
    fun setFullScreenMode(isFull: Boolean) {
        isFullScreen = isFull
        if (!isFullScreen) {
            val questionLabelView = findViewById<PaperQuestionLabelView>(R.id.questionLabelView)
            val marginLayoutParams: ViewGroup.MarginLayoutParams = questionLabelView.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.leftMargin = DensityUtils.dip2px(context, 40f)
            questionLabelView.layoutParams = marginLayoutParams
        }
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setFullScreenMode(isFull)
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setFullScreenMode(isFull)
    }

    /**
     * Must be called before any selection question is shown; it is also passed to both panels.
     */
    fun setViewModel(viewModel: AnswerExerciseBaseViewModel) {
        this.exerciseViewModel = viewModel
        findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).setViewModel(this.exerciseViewModel)
        findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).setViewModel(this.exerciseViewModel)
    }

    /**
     * Does nothing when uploadVO is null or no question is loaded. Type 5 reloads the subject
     * panel's images, type 4 passes the upload to the fill-blank panel, and other types ignore it.
     */
    fun reSetImageList(uploadVO: AttachmentUploadVO? = null) {
        if (uploadVO != null) {
            val examQuestionVO: ExamQuestionVO? = examDetailVO?.examDetailVOList?.get(currentIndex)
            if (examQuestionVO != null) {
                if (examQuestionVO.type == 5) {
                    findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).reSetImageList()
                } else if (examQuestionVO.type == 4) {
                    findViewById<PaperAnswerFillBlankPanelView>(R.id.paperAnswerFillBlankPanelView).updateImageResult(uploadVO)
                }
            }
        }
    }

    /**
     * Acts only when questionId matches the question on screen and that question is type 5;
     * examDetailVO must already be set.
     */
    fun reSortImageLayout(questionId: String) {
        val questionVO = examDetailVO!!.examDetailVOList[currentIndex]
        if (questionVO.uuid != questionId) return
        if (questionVO.type == 5) {
            findViewById<PaperAnswerSubjectPanelView>(R.id.paperAnswerSubjectPanelView).reSetImageList()
        }
    }

    /**
     * Callbacks to the host: onQuestionChange after button navigation, onAnswerUpdate with the
     * sorted indices after each selection change, and onTriggerCommit from the commit button.
     */
    interface OnQuestionChangeListener {

        fun onQuestionChange(index: Int)

        fun onAnswerUpdate(index: Int, sorted: List<Int>)

        fun onTriggerCommit()
    }
}
