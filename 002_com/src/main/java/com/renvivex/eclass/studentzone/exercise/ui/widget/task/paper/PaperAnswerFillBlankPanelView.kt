/*
 * Lays out one editable row per blank of an exam question in a RecyclerView and passes the text
 * and image answers for those blanks into the shared answer view model. setViewModel has to run
 * before setData and setTextInputView, because both read the lateinit view model. setData has to
 * run before the list is laid out, because getItemCount reads currentQuestion. When a row is
 * tapped, the panel records currentIndex and opens the external input view; the commit button
 * writes that text into the same slot. Image answers start a drawing or camera activity from a
 * row, and the result comes back through updateImageResult into FillBlankAdapter.restoreAnswer.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.base.widget.InputView
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ImageEditActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PaperAnswerFillBlankPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set from the question's uuid in setData and used as the key for every answer and draft
     * lookup in the view model.
     */
    private lateinit var questionId : String

    private lateinit var currentQuestion : ExamQuestionVO

    private lateinit var exerciseViewModel : AnswerExerciseBaseViewModel

    /**
     * Zero-based blank that the external input view is editing. showInputFor sets it, and the
     * commit button and the dismiss listener both read it.
     */
    private var currentIndex : Int = 0

    private var textInputView : EditTextInputView? = null

    /**
     * Read by the item decoration and by the hint text at bind time, so a change only shows after
     * the next layout or bind.
     */
    private var fullScreen = false

    /**
     * Local copy of the view model's answer list, indexed by blank position; it is re-read from
     * the view model after each write made here.
     */
    private var answers : MutableList<String> = mutableListOf()

    private val recyclerView = RecyclerView(context)

    /**
     * These dp sizes are converted to pixels once, at construction, from the context's density.
     */
    private val itemGap = DensityUtils.dp2px(context, 21.23f)

    private val firstItemTopMargin = DensityUtils.dp2px(context, 37.33f)

    private val fullScreenSideMargin = DensityUtils.dp2px(context, 53.33f)

    private val normalSideMargin = DensityUtils.dp2px(context, 40f)

    /**
     * Inflated once and shared by every row: setTextInputView hands it to the input view, and
     * showInputFor finds the edit text inside it.
     */
    private val inputLayout = View.inflate(context, R.layout.fill_in_question_input, null)

    /**
     * Replaced with a fresh adapter in setData, so itemViews and pendingView start empty for each
     * new question.
     */
    private var adapter : FillBlankAdapter = FillBlankAdapter()

    init {
        addView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Row 0 gets the larger top offset (37.33dp) and each later row gets the gap
                // (21.23dp), so the first blank sits lower than the spacing between blanks.
                if(parent.getChildAdapterPosition(view) > 0){
                    outRect.top = itemGap
                }else{
                    outRect.top = firstItemTopMargin
                }
                // Full-screen mode uses 53.33dp side insets, and otherwise 40dp, applied equally
                // to left and right.
                if(fullScreen){
                    outRect.left = fullScreenSideMargin
                    outRect.right = fullScreenSideMargin
                }else{
                    outRect.left = normalSideMargin
                    outRect.right = normalSideMargin
                }
            }

        })
        recyclerView.adapter = adapter
    }

    /**
     * Needs exerciseViewModel to be set already; the question is stored before the adapter is
     * rebuilt, because getItemCount reads it.
     */
    fun setData(questionVO: ExamQuestionVO) {
        currentQuestion = questionVO
        questionId = currentQuestion.uuid
        // type 4: fill-in-the-blank question
        val size = if (currentQuestion.type == 4) {
            currentQuestion.fillBlankCount
        } else {
            currentQuestion.options.size
        }
        exerciseViewModel.initAnswerSlots(currentQuestion.uuid, size)
        // The cast assumes the view model returns a mutable list of strings; a different type
        // throws here.
        answers = exerciseViewModel.getAnswer(this.questionId) as MutableList<String>
        adapter = FillBlankAdapter()
        recyclerView.adapter = adapter
    }

    /**
     * Attaches the shared inputLayout to the given input view and wires its commit button and
     * dismiss listener to the blank chosen through currentIndex.
     */
    fun setTextInputView(textInputView: EditTextInputView?){
        this.textInputView = textInputView
        textInputView?.apply {
            removeAllViews()
            setDisplayView(inputLayout)
            setInputView(inputLayout.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).editText)
        }
        inputLayout.findViewById<View>(R.id.commit_button).setOnClickListener {
            FridayUtil.trackEventWithProp(
                "pad_gap_filling_keyboard_click", FridayConstants.FridayPropsKey.workType,
                FridayConstants.FridayProsValue.firstValue)
            // Reads the list fresh from the view model, writes the typed text into the slot at
            // currentIndex, then saves it as a type 4 answer under the zero-based question order.
            val current = exerciseViewModel.getAnswer(this.questionId) as MutableList<String>
            // Throws if no input view was attached, because of the non-null assertion.
            current[currentIndex] =  this.textInputView?.inputView!!.text.toString()
            exerciseViewModel.updateAnswer(4, currentQuestion.order - 1, this.questionId,
                current, "")
            this.textInputView?.updateBindView()
            // Re-reading and notifying rebinds every row, so the committed text appears in its
            // blank.
            answers = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            recyclerView.adapter?.notifyDataSetChanged()
        }
        this.textInputView?.dismissListener =
            object : InputView.IEditTextDismissListener {
                // Only non-blank text is kept as a draft, so dismissing an empty input leaves any
                // earlier draft in place.
                override fun onDismiss(text: String?) {
                    if (!text.isNullOrBlank()){
                        exerciseViewModel.setDraft(questionId, currentIndex, text)
                    }
                }
            }
    }

    fun setViewModel(model : AnswerExerciseBaseViewModel){
        this.exerciseViewModel = model
    }

    /**
     * Only stores the flag; margins and hints follow on the next layout or bind.
     */
    fun setFullScreenMode(fullScreen: Boolean){
        this.fullScreen = fullScreen
    }

    fun updateImageResult(uploadVO: AttachmentUploadVO){
        Logger.info("PaperAnswerFillBlankPanelView", "updateImageResult ${uploadVO.taskId}")
        // Results for other questions are ignored. Status codes: failed→3, loading or recording→0,
        // uploading→1, a non-blank result starting with "http" (any case) or "/"→2, anything
        // else→-1.
        if(uploadVO.questionId == questionId){
            val statusCode = when(uploadVO.result){
                "failed" -> 3
                "loading" -> 0
                "recording" -> 0
                "uploading" -> 1
                else -> {
                    if(uploadVO.result.isNotBlank() && (uploadVO.result.startsWith("http", true) || uploadVO.result.startsWith("/"))){
                        2
                    }else {
                        -1
                    }
                }
            }
            val taskOrder = exerciseViewModel.getImageTaskOrder(uploadVO.questionId, uploadVO.taskId)
            Logger.info("PaperAnswerFillBlankPanelView", "updateImageResult taskOrder $taskOrder")
            // Wraps the upload as an image entry (type 1, duration 0) whose index is the task's
            // order from the view model.
            val data = AudioUploadModel(mTaskId = uploadVO.taskId, mFilePath = uploadVO.result, localPath = uploadVO.filePath, mDuration = 0, uploadStatus = statusCode, type = 1, process = uploadVO.progress, index = taskOrder, sourceType = uploadVO.type)
            // Passes a one-element list, so restoreAnswer takes its single-image path whenever
            // imageIndex is not negative.
            adapter.restoreAnswer(listOf(Gson().toJson(data)), uploadVO.imageIndex, uploadVO.progress, uploadVO.filePath, uploadVO.taskId, 1)
        }
    }

    inner class FillBlankAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Every row view ever created, searched by tag in findItemViewByTag; entries are only
         * added, never removed.
         */
        private val itemViews = mutableListOf<FillInBlankView>()

        /**
         * The row that last launched drawing or the camera; restoreAnswer writes the next untagged
         * image result into it and then clears it.
         */
        private var pendingView : FillInBlankView? = null

        private val gson = GsonBuilder().create()

        // 1: drawn on the board, 2: taken with the camera
        private var sourceType = 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItemViewHolder(holder as FillBlankItemViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        /**
         * Each new holder is recorded in itemViews so that later image results can find its row by
         * tag.
         */
        fun createItemViewHolder(parent: ViewGroup, viewType: Int): FillBlankItemViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_fill_blank_view, parent, false)
            val holder = FillBlankItemViewHolder(view)
            itemViews.add(holder.fillBlankView)
            holder.fillBlankView.workType = FridayConstants.FridayProsValue.firstValue
            return holder
        }

        /**
         * Uses fillBlankCount for every question type, while setData sizes the slots by options
         * for non-type-4 questions.
         */
        override fun getItemCount(): Int {
            return currentQuestion.fillBlankCount
        }

        fun bindItemViewHolder(viewHolder: FillBlankItemViewHolder, position: Int) {
            viewHolder.fillBlankView.apply {
                // Rows are labelled 1-based: position 0 shows as blank 1.
                setQuestionId(position + 1)
                this.taskId = exerciseViewModel.taskId
                val hintText = if(fullScreen) {
                    context.getString(R.string.fill_in_blank_hint, position + 1)
                }else {
                    resources.getString(R.string.fill_in_blank_hint_not_full_screen)
                }
                setHint(hintText)
                setHintMarginRight(46)
                // Shows the saved answer only if a non-blank one exists for this position;
                // otherwise the row is cleared, so a reused view never keeps an old row's content.
                if(position < answers.size && answers[position].isNotBlank()){
                    this.showContent(answers[position])
                }else{
                    this.showContent("")
                }
                setClickAction {
                    // 查找子键盘控件
                    showInputFor(position)
                }

                this.operationListener = object : FillInBlankView.IOperationListener{
                    override fun onImageClick(taskId: String) {
                        // Remembered so that a result coming back from the editor can fall back to
                        // this row.
                        pendingView = this@apply
                        val images = exerciseViewModel.getAnswer(this@PaperAnswerFillBlankPanelView.questionId)
                        images?.get(position)?.let { json ->
                            val audioUploadVO = gson.fromJson(json, AudioUploadModel::class.java)
                            if (audioUploadVO != null) {
                                var images2Preview: MutableList<BoardThumbVO> = mutableListOf()
                                var selectedIndex = 0
                                // Only one model is stored per blank, so the preview list holds
                                // one thumbnail and selectedIndex stays 0.
                                listOf(audioUploadVO).sortedBy { it.index }.forEachIndexed { index, audioUploadModel ->
                                    images2Preview.add(BoardThumbVO(audioUploadModel.localPath, audioUploadModel.mTaskId))
                                    if(audioUploadModel.mTaskId == taskId){
                                        selectedIndex = index
                                    }
                                }
                                val vo = DrawBoardActivityVO(boardThumbVOList = images2Preview, taskId = exerciseViewModel.taskId, questionId = this@PaperAnswerFillBlankPanelView.questionId,
                                    currentIndex = selectedIndex)
                                // Source type 2 (camera) reopens the image editor; any other value
                                // reopens the drawing board.
                                if(2 == audioUploadVO.sourceType){
                                    ImageEditActivity.start(this@PaperAnswerFillBlankPanelView.context, vo)
                                }else{
                                    DrawBoardActivity.start(this@PaperAnswerFillBlankPanelView.context, vo)
                                }
                            }
                        }

                    }

                    override fun onWritingClick() {
                        // Records the chosen source so restoreAnswer can stamp it on the image the
                        // board returns.
                        sourceType = 1
                        pendingView = this@apply
                        val vo = DrawBoardActivityVO(boardThumbVOList = emptyList(), taskId = exerciseViewModel.taskId, questionId = this@PaperAnswerFillBlankPanelView.questionId)
                        DrawBoardActivity.start(this@PaperAnswerFillBlankPanelView.context, vo)
                    }

                    override fun onTakePictureClick() {
                        sourceType = 2
                        pendingView = this@apply
                        val vo = DrawBoardActivityVO(boardThumbVOList = emptyList(), taskId = exerciseViewModel.taskId, questionId = this@PaperAnswerFillBlankPanelView.questionId)
                        ImageEditActivity.start(this@PaperAnswerFillBlankPanelView.context, vo)
                    }

                    override fun onContentCleared(result: String) {
                        // Saves the cleared content straight away, as both draft and answer, at
                        // this row's position.
                        saveAnswer(position, result)
                    }

                    override fun onReUpload(taskId: String) {
                        exerciseViewModel.onAnswerChanged(currentQuestion.order - 1, taskId)
                    }

                }

                setOnClickListener {
                    showInputFor(position)
                }
            }
        }

        /**
         * Prefers the draft over the saved answer. With draft "ab" and answer "x", the input shows
         * "ab"; with a blank draft it shows the answer, or the blank draft if the position is past
         * the end of answers.
         */
        private fun showInputFor(position: Int){
            // 查找子键盘控件
            textInputView?.let { subScreenEditText ->
                val lengthLimitEditText = inputLayout.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text)
                lengthLimitEditText.setQuestionId(position + 1)
                subScreenEditText.visibility = View.VISIBLE
                currentIndex = position
                val existText = exerciseViewModel.getDraft(questionId, position)
                subScreenEditText.setDraft(exerciseViewModel.taskId,
                    if (existText.isNotBlank()) existText else if (position < answers.size) answers[position] else existText)
            }
        }

        /**
         * Returns the first row whose tag equals the given string, or null when none matches.
         */
        private fun findItemViewByTag(tag: String) : FillInBlankView?{
            itemViews.forEach {
                if(it.tag == tag){
                    return it
                }
            }
            return null
        }

        /**
         * Runs on the main dispatcher because it touches views. The sourceType argument is not
         * read; the adapter's own sourceType field is used instead.
         */
        fun restoreAnswer(list: List<String>,
                          index: Int,
                          progress: Float,
                          localPath: String?,
                          clientTaskId: String?,
                          sourceType: Int?){
            GlobalScope.launch(Dispatchers.Main) {
                // One JSON item with a non-negative index is treated as an image result; any other
                // input replaces the whole local answers list.
                if(list.size == 1 && index >= 0){
                    try {
                        val data = gson.fromJson(list[0], AudioUploadModel::class.java)
                        val originalView = if(clientTaskId == null) null else findItemViewByTag(clientTaskId)
                        // If no row carries this task id, the image belongs to the row that
                        // launched the editor; it is applied there, saved at that row's index and
                        // the pending row is cleared. Otherwise it only updates the tagged row's
                        // display and local copy.
                        if(originalView == null && pendingView != null) {
                            data.sourceType = this@FillBlankAdapter.sourceType
                            applyImageModel(pendingView, data)
                            saveAnswer(pendingView!!.getIndex(), gson.toJson(data))
                            pendingView = null
                        }else{
                            applyImageModel(originalView, data)
                        }
                    }catch (e: Exception){
                        Logger.info("PaperAnswerFillBlankPanelView", "restoreAnswer image result failed: ${e.message}")
                    }
                }else{
                    answers.clear()
                    answers.addAll(list)
                }

            }
        }

        /**
         * Writes the data first as a draft and then into the answer list, with the extra image
         * arguments and the slot index, then refreshes the local copy.
         */
        private fun saveAnswer(index: Int, data: String){
            exerciseViewModel.setDraft(questionId, index, data)
            val newAnswers = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            newAnswers[index] = data
            exerciseViewModel.updateAnswer(4, currentQuestion.order - 1, questionId,
                newAnswers, "", false, 1, index)
            answers = exerciseViewModel.getAnswer(questionId) as MutableList<String>
        }

        private fun applyImageModel(root: FillInBlankView?, data: AudioUploadModel) {
            root?.apply {
                try {
                    // Whenever the stored answer for this row parses, its sourceType replaces the
                    // one already set on data.
                    data.sourceType = (gson.fromJson(answers[getIndex()],
                        AudioUploadModel::class.java)).sourceType
                }catch (e:Exception){
                    // keep the model's own source type when the stored answer can't be read
                }
                val answer = gson.toJson(data)
                // Updates only the local copy and the row's display; the view model is not written
                // here.
                answers[root.getIndex()] = answer
                this.showContent(answer)
            }
        }
    }

    inner class FillBlankItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val fillBlankView: FillInBlankView = view.findViewById(R.id.fillBlankView)
    }

    companion object{
    }
}
