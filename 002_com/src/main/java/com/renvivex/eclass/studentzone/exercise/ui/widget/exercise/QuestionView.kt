/*
 * Renders one exam question as a ListView: a fixed header holds an optional chapter badge and the
 * numbered question text, and the rows below come from an adapter built by
 * QuestionOptionsAdapterBuilder. These rows are options, blanks or an attachment area.
 * setViewModel must be called before updateData, and setTextInputView before any text question is
 * answered. updateData rebuilds the adapter and its selector controller for the question type and
 * restores saved answers from AnswerExerciseBaseViewModel. Row taps go through onItemClick to the
 * controller, whose listeners write answers back to the view model; typed text is committed or
 * kept as a per-blank draft. Upload progress goes to the adapter, and attachment actions open
 * DrawBoardActivity or ImageEditActivity with a snapshot of the question header.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libexam.selector.UnCancelableSingleSelectorController
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.base.widget.InputView
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ImageEditActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.IHoverDetectAble
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.MultiSelectorController
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.QuestionOptionsAdapterBuilder
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.UnSelectableSelectorController
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity

import com.tbruyelle.rxpermissions2.RxPermissions

class QuestionView : ListView, AdapterView.OnItemClickListener, QuestionOptionsAdapterBuilder.IOperationActionListener {
    /**
     * Copied onto a FillInBlankAdapter only inside updateData, so a change takes effect at the
     * next updateData call.
     */
    var supportImage = true
    /**
     * Set only through setFridayParams and passed to the adapter factory in updateData.
     */
    private var taskId: String
    /**
     * Identifier of the question currently shown; upload results and reorder requests for any
     * other id are ignored.
     */
    private var questionId: String = ""
    private var subject: String
    companion object {
        const val TAG = "QuestionView"
    }
    /**
     * Built before questionBodyLayout in init because buildHeaderView adds this view to the header
     * container.
     */
    private val chapterTextView: TextView
    /**
     * Header row holding the chapter badge and question text; it is also the view captured by
     * getQuestionBitmap.
     */
    private val questionBodyLayout: ViewGroup
    private var adapter: QuestionOptionsAdapterBuilder.BaseSelectorAdapter? = null

    private lateinit var questionHeaderView: QuestionHeaderView
    /**
     * Numeric type code of the current question; 4 is treated as fill-in-the-blank and 5 as
     * subjective in the input handlers.
     */
    private var currentQuestionType = 0
    /**
     * Inflated once in init and handed to the EditTextInputView in setTextInputView; holds the
     * limited edit text and the commit button.
     */
    private lateinit var displayInputView: View
    /**
     * Reused across questions: cleared and refilled on each updateData call before being handed to
     * the adapter.
     */
    private val options = ArrayList<ExamDetail.ExamOption>()
    private var inputView: EditTextInputView? = null
    /**
     * Index of the blank currently bound to the input view; the commit and dismiss handlers use it
     * to pick the answer slot to write.
     */
    private var activeFillInPosition = 0
    /**
     * Row under the finger since the last ACTION_DOWN, kept so its hover flag can be cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private var curTouchItem: View? = null
    /**
     * One-based order of the question; every view model call passes questionOrder - 1, so order 3
     * addresses slot 2.
     */
    private var questionOrder = 0
    /**
     * Read only when initListeners hands it to a SubjectedAdapter, so it must be assigned before
     * updateData to reach that adapter.
     */
    var interceptor: IClickInterceptor? = null
    /**
     * Must be set through setViewModel before updateData or any listener fires, otherwise reading
     * this lateinit property throws.
     */
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel
    private var audioRecordListener: AttachAudioRecordListener? = null

    /**
     * Shared by multi-choice and single-choice controllers: after each change it stores the whole
     * current selection, converted to strings, as the answer with type code 2.
     */
    private val choiceSelectorChangedListener = object : BaseSelectorController.IOnSelectChangedListener {
        override fun onSelectChanged(position: Int, view: ISelectorItemView?, selected: Boolean) {
            val selectedList = adapter?.controller?.selectedList
            val newList = ArrayList<String>()
            selectedList?.forEach {
                newList.add(it.toString())
            }
            exerciseViewModel.updateAnswer(2, questionOrder - 1, questionId, newList, "")
        }

    }
    /**
     * Runs when a blank row is selected; it does nothing until setTextInputView has supplied an
     * input view.
     */
    private val fillInBlankChangedListener = object : BaseSelectorController.IOnSelectChangedListener {
        override fun onSelectChanged(position: Int, view: ISelectorItemView?, selected: Boolean) {
            inputView?.let {
                FridayUtil.trackEventWithProp("pad_gap_filling_keyboard_click",
                        FridayConstants.FridayPropsKey.workType, FridayConstants.FridayProsValue.firstValue)
                // Binds the shared input to the tapped blank's own field so updateBindView can
                // later copy the committed text back into that row.
                it.bindView = (view as FillInBlankView).inputView
                val inputText = displayInputView.findViewById<View>(R.id.limited_input_edit_text) as LengthLimitEditText
                // The limited edit text is given a one-based number, so blank position 0 is shown
                // as 1.
                inputText.setQuestionId(position + 1)
                it.visibility = View.VISIBLE
                activeFillInPosition = position
                // Reopens the keyboard with any draft saved earlier for this blank, so text typed
                // and dismissed before is not lost.
                it.setDraftText(exerciseViewModel.getDraft(questionId, position))
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here; the init block then runs after the ListView super
     * constructor has finished.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Builds the fixed header and adds it before any adapter is set, so it always occupies list
     * position 0, which onItemClick and onTouchEvent skip.
     */
    init {
        questionId = ""
        subject = ""
        taskId = ""
        chapterTextView = buildChapterTextView()
        questionBodyLayout = buildHeaderView()
        displayInputView = View.inflate(context, R.layout.fill_in_question_input, null)
        dividerHeight = resources.getDimensionPixelSize(R.dimen.question_item_margin)
        addHeaderView(questionBodyLayout)
        onItemClickListener = this
        // Bottom padding is two title margins plus 106.67dp. Because clipToPadding is off, the
        // last row can scroll up into that space instead of being clipped.
        setPadding(0, resources.getDimensionPixelSize(R.dimen.question_title_margin), 0,
                resources.getDimensionPixelSize(R.dimen.question_title_margin) * 2 + DensityUtils.dp2px(context, 106.67f))
        clipToPadding = false
        overScrollMode = OVER_SCROLL_NEVER
    }


    fun setViewModel(viewModel: AnswerExerciseBaseViewModel) {
        this.exerciseViewModel = viewModel
    }

    /**
     * Stores the values later passed to the adapter factory; the questionId argument is not read
     * here.
     */
    fun setFridayParams(subject: String, taskId: String, questionId: String) {
        this.taskId = taskId
        this.subject = subject
    }

    /**
     * Connects the shared keyboard input to this view; the line-count, commit and dismiss handlers
     * set up here all read the question state as it is when they fire, not when they were
     * registered.
     */
    fun setTextInputView(inputView: EditTextInputView) {
        this.inputView = inputView
        inputView.setDisplayView(displayInputView)
        val inputText = displayInputView.findViewById<View>(R.id.limited_input_edit_text) as LengthLimitEditText
        inputView.setInputView(inputText.editText)
        // The edit text is capped at two lines, so the line-count listener below only switches
        // between the single-line and multi-line heights.
        inputText.setInputMaxLines(2)
        inputText.setLineCountChangeListener(object : LengthLimitEditText.OnLineCountChane {
            override fun onLineCountChanged(lines: Int) {
                inputText.let {
                    val params = it.layoutParams
                    // Both the wrapper and its inner EditText receive the same height so the field
                    // grows together with its container; setHeightStatus records which mode is
                    // active.
                    val layoutHeight = if (lines > 1)
                        resources.getDimensionPixelSize(R.dimen.input_multi_line_height)
                    else
                        resources.getDimensionPixelSize(R.dimen.input_single_line_height)
                    params.height = layoutHeight
                    it.layoutParams = params
                    it.editText?.run {
                        val editParam = this.layoutParams
                        editParam.height = layoutHeight
                        this.layoutParams = editParam
                    }
                    it.setHeightStatus(lines > 1)
                }
            }
        })

        displayInputView.let {
            val commit: View = it.findViewById(R.id.commit_button)
            commit.setOnClickListener {
                // For a blank question, the trimmed text replaces only the active slot of the
                // stored answer list before the whole list is saved with type code 4.
                if (4 == currentQuestionType) {
                    //填空题
                    var inputList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
                    // Relies on the answer list already holding a slot per blank, which
                    // buildSelectorController prepares through initAnswerSlots.
                    inputList[activeFillInPosition] = inputView.inputView!!.text.toString().trim()
                    // 更新答案
                    exerciseViewModel.updateAnswer(4, questionOrder - 1, questionId, inputList, "")
                    inputView.updateBindView()
                }
                // For a subjective question, the text is saved as a one-element answer with type
                // code 6 and fileType 3, and as draft slot 0 only when it is not blank.
                if (5 == currentQuestionType) {
                    //主观题
                    val value: String = inputView.inputView?.text.toString().trim()
                    if(value.isNotBlank()){
                        exerciseViewModel.setDraft(questionId, 0, value)
                    }
                    exerciseViewModel.updateAnswer(6, questionOrder - 1, questionId, mutableListOf(value), "", fileType = 3)
                    inputView.updateBindView()
                }
            }
            // On dismiss without commit, non-blank text is kept as a draft, and the adapter is
            // refreshed from the stored answer so the row shows the committed value rather than
            // the draft. A blank value leaves any earlier draft untouched.
            inputView.dismissListener = object : InputView.IEditTextDismissListener {
                override fun onDismiss(value: String?) {
                    if (4 == currentQuestionType) {
                        if(value != null && !value.isBlank()){
                            exerciseViewModel.setDraft(questionId, activeFillInPosition, value)
                        }
                        if (adapter != null && adapter is QuestionOptionsAdapterBuilder.FillInBlankAdapter) {
                            val stringList: List<String>? = exerciseViewModel.getAnswer(questionId)
                            if (stringList != null) {
                                (adapter as QuestionOptionsAdapterBuilder.FillInBlankAdapter).restoreAnswer(stringList)
                            }
                        }
                    } else if (5 == currentQuestionType) {
                        if(value != null && !value.isBlank()){
                            exerciseViewModel.setDraft(questionId, 0, value)
                        }
                        if (adapter != null && adapter is QuestionOptionsAdapterBuilder.SubjectedAdapter) {
                            (adapter as QuestionOptionsAdapterBuilder.SubjectedAdapter).setAnswer(exerciseViewModel.getFirstAnswer(questionId))
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新数据
     * @param voData
     * @param audioRecordListener 如果题型为多媒体，需要提供媒体类的答案录制监听器
     */
    fun updateData(voData: ExamQuestionVO, audioRecordListener: AttachAudioRecordListener? = null, showChapter: Boolean = false,
                   cacheAnswer: List<String>? = null, hideKnowledgeName:Boolean = false) {
        // The chapter badge stays hidden unless showChapter is true, since buildChapterTextView
        // creates it as GONE.
        chapterTextView.visibility = if (showChapter) View.VISIBLE else View.GONE
        this.audioRecordListener = audioRecordListener
        // Identity, type and order are assigned first because the adapter factory, initAnswerSlots
        // and the listeners created below all read them.
        questionId = voData.uuid
        currentQuestionType = voData.type
        questionOrder = voData.order
        questionHeaderView.let { headView ->
            val questionTitleBody = headView.headerBodyView
            val questionContentTitle = headView.subQuestionBodyView
            questionTitleBody.text = voData.question
            options.clear()
            options.addAll(voData.options)
            // The topic, with each ${blank} placeholder drawn as an underline, decides the layout.
            // When it is blank, the question alone is numbered by its order. Otherwise the topic
            // is numbered by indexMainQuestion and the question appears as a sub-question below
            // it.
            if(voData.topic.replace("\${blank}", " _______ ").isBlank()){
                questionContentTitle.visibility = View.GONE
                questionTitleBody.setNumberedQuestion(voData.type, questionOrder, voData.question.replace("\${blank}", " _______ "))
            }else{
                questionContentTitle.visibility = View.VISIBLE
                questionTitleBody.setNumberedQuestion(voData.type, voData.indexMainQuestion, voData.topic.replace("\${blank}", " _______ "), false)
                questionContentTitle.setSubQuestionText(voData.question.replace("\${blank}", " _______ "))
            }
        }
        // A new adapter is built on every call, so controllers and listeners from the previous
        // question are discarded with the old adapter.
        adapter = QuestionOptionsAdapterBuilder.createAdapter(context, voData.type, voData.question,
                options, cacheAnswer, taskId, subject, questionId)
        if (adapter is QuestionOptionsAdapterBuilder.FillInBlankAdapter) {
            (adapter as QuestionOptionsAdapterBuilder.FillInBlankAdapter).supportImage = supportImage
        }
        adapter?.operationListener = this
        // Must run after operationListener is set and before restoreAnswer; it only attaches
        // listeners when the adapter is a SubjectedAdapter.
        initListeners()
        // The controller is sized by the adapter's row count, which for blank questions becomes
        // the number of answer slots.
        adapter!!.controller = buildSelectorController(voData.type, adapter!!.count)
        // Answers stored in the view model are restored after the cacheAnswer passed to the
        // factory, so they are applied last.
        val answers = exerciseViewModel.getAnswer(voData.uuid)
        if (answers != null) {
            adapter?.restoreAnswer(answers)
        }
        // Both strings are filled with the chapter name; hideKnowledgeName only picks which
        // template is used.
        if(hideKnowledgeName){
            chapterTextView.text = resources.getString(R.string.smart_review_knowledge_tips, voData.chapterName)
        }else{
            chapterTextView.text = resources.getString(R.string.smart_review_chapter_tips, voData.chapterName)
        }
        // The adapter is attached last, after the header text, controller and restored answers are
        // ready.
        setAdapter(adapter)
    }

    /**
     * Builds an image answer with duration 0 and the order the view model gives for this task,
     * then pushes it to the adapter as JSON with kind 1. The upload's image index, progress and
     * file path go along with it.
     */
    fun updateImageResult(uploadVO: AttachmentUploadVO) {
        Logger.i(TAG, "updateImageResult ${uploadVO.taskId}")
        if (uploadVO.questionId != questionId) {
            return
        }
        val reportTaskStatus: Int = getUploadStatus(uploadVO.result)
        val taskOrder = exerciseViewModel.getImageTaskOrder(uploadVO.questionId, uploadVO.taskId)
        Logger.i(TAG, "updateImageResult taskOrder $taskOrder")
        val imageAnswer = AudioUploadModel(uploadVO.taskId, uploadVO.result, uploadVO.filePath, 0, reportTaskStatus, uploadVO.type,
         uploadVO.progress, taskOrder)
        this.adapter?.restoreAnswer(listOf(Gson().toJson(imageAnswer)), uploadVO.imageIndex, uploadVO.progress,
                uploadVO.filePath, uploadVO.taskId, 1)
    }
    /**
     * Audio results are pushed with index 0 and kind 2. A result of type 1 is dropped when the
     * view model holds no image under the key questionId_taskId, such as "q1_t7".
     */
    fun updateAudioResult(uploadVO: AttachmentUploadVO) {
        if (uploadVO.questionId != questionId) {
            return
        }
        val reportTaskStatus: Int = getUploadStatus(uploadVO.result)
        val imageAnswer = AudioUploadModel(uploadVO.taskId, uploadVO.result, uploadVO.filePath, uploadVO.duration, reportTaskStatus, uploadVO.type, uploadVO.progress)
        val taskKey = uploadVO.questionId + "_" + uploadVO.taskId
        if(imageAnswer.type == 1 && !exerciseViewModel.hasImage(taskKey)){
            return
        }
        this.adapter?.restoreAnswer(listOf(Gson().toJson(imageAnswer)), 0, uploadVO.progress, null,
                uploadVO.taskId, 2)
    }

    // Maps an upload result to a status; a URL or a local path counts as finished
    private fun getUploadStatus(result: String): Int {
        return when (result) {
            "failed" -> 3
            "loading", "recording" -> 0
            "uploading" -> 1
            else -> if (result.isBlank() || !result.startsWith("http", true) && !result.startsWith("/")) -1 else 2
        }
    }

    /**
     * Depends on chapterTextView being assigned already. It also initialises the lateinit
     * questionHeaderView that updateData writes into.
     */
    private fun buildHeaderView(): ViewGroup {
        var container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.addView(chapterTextView)
        questionHeaderView = QuestionHeaderView(context)
        container.addView(questionHeaderView)
        return container
    }

    /**
     * Creates the rounded chapter badge, one commit-button height tall and hidden until updateData
     * asks for it.
     */
    private fun buildChapterTextView(): TextView {
        val chapterTextView = TextView(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                chapterTextView.resources.getDimensionPixelSize(R.dimen.commit_button_height))
        chapterTextView.setBackgroundResource(R.drawable.text_round_bg_21)
        chapterTextView.setTextColor(chapterTextView.resources.getColor(R.color.primary))
        chapterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        chapterTextView.setIncludeFontPadding(false)
        chapterTextView.gravity = Gravity.CENTER
        chapterTextView.setPadding(chapterTextView.resources.getDimensionPixelSize(R.dimen.text_padding_horizontal), 0,
                chapterTextView.resources.getDimensionPixelSize(R.dimen.text_padding_horizontal), 0)
        chapterTextView.layoutParams = params
        chapterTextView.visibility = View.GONE
        return chapterTextView
    }

    /**
     * Position 0 is the header, so taps on it and on disabled rows are ignored. Other positions
     * are shifted down by one to give the option index, so list position 1 selects option 0.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position < 1 || view?.isEnabled == false) return
        var renderView = view as ISelectorItemView
        // A multi-select controller toggles the row, while every other controller only ever marks
        // it selected; the controller then applies the change and notifies its listener.
        if (adapter?.controller is MultiSelectorController) {
            renderView.setItemSelected(!renderView.isItemSelected())
        } else {
            renderView.setItemSelected(true)
        }
        adapter?.controller!!.select(position - 1, renderView)
    }

    /**
     * Shows a hover flag on the touched row while the finger is down and clears it on release or
     * cancel; the event is always passed on to ListView afterwards.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y
        val xx = event.x.toInt()
        val yy = y.toInt()
        val point = pointToPosition(xx, yy)
        val firstPosition = firstVisiblePosition
        // Converts the adapter position under the finger into a child index among the visible
        // children; pointToPosition returns -1 over empty space, which makes the index negative.
        val index = point - firstPosition
        if (event.action == MotionEvent.ACTION_DOWN) {
            curTouchItem = null
            try {
                val count = childCount
                // Index 0 is skipped because it is the header whenever the list is scrolled to the
                // top; an index equal to childCount yields null from getChildAt, which the null
                // check covers.
                if (1 <= index && count >= index) {
                    curTouchItem = getChildAt(index)
                    if (curTouchItem != null && curTouchItem is IHoverDetectAble) {
                        (curTouchItem as IHoverDetectAble).showHoverFlag()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Clears the flag only on the row recorded at ACTION_DOWN, so sliding onto another row
        // does not leave a second flag showing.
        if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            if (null != curTouchItem && curTouchItem is IHoverDetectAble) {
                (curTouchItem as IHoverDetectAble).hideHoverFlag()
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only a SubjectedAdapter gets these callbacks. The audio record listener and interceptor are
     * passed with their current values, so later changes to those fields do not reach this
     * adapter.
     */
    private fun initListeners() {
        if (adapter != null && adapter is QuestionOptionsAdapterBuilder.SubjectedAdapter) {
            (adapter as QuestionOptionsAdapterBuilder.SubjectedAdapter).setListeners(object : AttachmentReUploadListener {
                // Re-upload, delete and audio callbacks all address the view model by
                // questionOrder - 1 and the attachment's task key.
                override fun onAttachmentReUpload(taskKey: String) {
                    exerciseViewModel.onItemUpdated(questionOrder - 1, taskKey)
                }
            }, object : AttachmentDelListener {
                override fun onAttachmentDelete(taskKey: String) {
                    exerciseViewModel.onItemRemoved(questionOrder - 1, taskKey)
                }
            }, object : AudioUploadListener {
                override fun onUploadSuccess(taskKey: String, duration: Int, audioPath: String) {
                    exerciseViewModel.onImagePrepared(currentQuestionType, audioPath, questionOrder - 1, taskKey)
                }

                override fun onUploadStart(taskKey: String) {
                    exerciseViewModel.onItemUpdated(questionOrder - 1, taskKey)
                }
            }, object : AttachmentDelListener {
                override fun onAttachmentDelete(taskKey: String) {
                    exerciseViewModel.onItemRemoved(questionOrder - 1, taskKey)
                }
            }, audioRecordListener, interceptor, object : IOpenDrawBoard {
                // The Android context must be a FragmentActivity for the permission request; the
                // draw board opens only if both storage and camera permissions are granted.
                override fun openDrawBoardFromImage() {
                    RxPermissions(context as FragmentActivity)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe { granted ->
                                if (granted) {
                                    val imageParam = mapOf(
                                            FridayConstants.FridayEventProps.subject to subject,
                                            FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                                            FridayConstants.FridayEventProps.questionId to questionId
                                    )
                                    FridayUtil.trackEventWithProps("pad_subjective_item_photo_write_click", imageParam)
                                    val imageAnswer = exerciseViewModel.getImageAnswer(questionId, 1)
                                    // Only answers whose sourceType is at most 1 become draw board
                                    // thumbnails, in index order. The fourth argument is their
                                    // count, which is 0 when none exist, and the total image count
                                    // comes after it.
                                    val quesList: List<AudioUploadModel> = imageAnswer.filter { it.sourceType <= 1 }
                                    val drawData = if (quesList.isNotEmpty()) {
                                        val thumbVOS = ArrayList<BoardThumbVO>()
                                        quesList.sortedBy { it.index }.fold(thumbVOS) { acc, audioUploadModel ->
                                            acc.add(BoardThumbVO(audioUploadModel.localPath, audioUploadModel.mTaskId))
                                            acc
                                        }
                                        DrawBoardActivityVO(thumbVOS, exerciseViewModel.taskId, questionId, quesList.size, imageAnswer.size)
                                    } else {
                                        DrawBoardActivityVO(emptyList(), exerciseViewModel.taskId, questionId, 0, imageAnswer.size)
                                    }
                                    // The snapshot of the question header is passed along so the
                                    // board can show the question itself.
                                    val bitmap = getQuestionBitmap()
                                    DrawBoardActivity.start(context, drawData, bitmap)
                                } else {
                                    Toast.makeText(context, R.string.image_permission_denied, Toast.LENGTH_SHORT).show()
                                }
                            }
                }

                // Opens an existing attachment by client task id; nothing happens when no stored
                // image matches it.
                override fun openDrawBoardWithPath(clientTaskId: String) {
                    RxPermissions(context as FragmentActivity)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe { granted ->
                                if (granted) {
                                    val imageAnswer = exerciseViewModel.getImageAnswer(questionId, 1)
                                    val targetImage = imageAnswer.firstOrNull { it.mTaskId == clientTaskId }
                                    if (null != targetImage) {
                                        // An image with sourceType 2 is opened on its own in
                                        // ImageEditActivity without a snapshot, while any other
                                        // image opens DrawBoardActivity together with all images
                                        // whose sourceType is at most 1.
                                        val quesList = if (2 == targetImage.sourceType) {
                                            listOf(targetImage)
                                        } else {
                                            imageAnswer.filter { it.sourceType <= 1 }
                                        }
                                        if (quesList.isNotEmpty()) {
                                            var currentImgPosition = 0
                                            val thumbVOS = ArrayList<BoardThumbVO>()
                                            // currentImgPosition is the target's place in the
                                            // sorted list: if the sorted task ids are a, b, c and
                                            // the target is b, the position is 1.
                                            quesList.sortedBy { it.index }.fold(thumbVOS) { acc, audioUploadModel ->
                                                acc.add(BoardThumbVO(audioUploadModel.localPath, audioUploadModel.mTaskId))
                                                if (audioUploadModel.mTaskId == clientTaskId) {
                                                    currentImgPosition = acc.size - 1
                                                }
                                                acc
                                            }
                                            val drawData = DrawBoardActivityVO(thumbVOS.toList(), exerciseViewModel.taskId, questionId, currentImgPosition, imageAnswer.size)
                                            val bitmap = if (2 != targetImage.sourceType) getQuestionBitmap() else null
                                            val imageParam = mapOf(
                                                    FridayConstants.FridayEventProps.subject to subject,
                                                    FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                                                    FridayConstants.FridayEventProps.questionId to questionId
                                            )
                                            FridayUtil.trackEventWithProps("pad_subjective_item_answer_click", imageParam)
                                            if (2 == targetImage.sourceType) {
                                                ImageEditActivity.start(context, drawData)
                                            } else {
                                                DrawBoardActivity.start(context, drawData, bitmap)
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(context, R.string.image_permission_denied, Toast.LENGTH_SHORT).show()
                                }
                            }
                }

                // Unlike the other two openers, this one starts ImageEditActivity with no
                // thumbnails and makes no permission request of its own.
                override fun openDrawBoardFromCamera() {
                    val imageParam = mapOf(
                            FridayConstants.FridayEventProps.subject to subject,
                            FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                            FridayConstants.FridayEventProps.questionId to questionId
                    )
                    FridayUtil.trackEventWithProps("pad_subjective_item_take_photo_click", imageParam)
                    val drawBoardData = DrawBoardActivityVO(emptyList(), exerciseViewModel.taskId, questionId)
                    ImageEditActivity.start(context, drawBoardData)
                }
            }, {
                //编辑
                var value: String = exerciseViewModel.getFirstAnswer(questionId)
                val draft = exerciseViewModel.getDraft(questionId, 0)
                if(draft != null && !draft.isBlank()){
                    value = draft
                }
                inputView?.visibility = View.VISIBLE
                inputView?.setDraftText(value)
            })

        }
    }

    /**
     * Uses the drawing cache of the header when one is available. If the cache is null, it draws
     * the header into a new ARGB_4444 bitmap of the same size. Any exception, such as a zero width
     * or height making createBitmap fail, results in null.
     */
    internal fun getQuestionBitmap(): Bitmap? {
        var questionBitmap: Bitmap? = null
        try {
            questionBodyLayout.let { questionLayout ->
                questionLayout.buildDrawingCache()
                questionBitmap = questionLayout.drawingCache
                if (null == questionBitmap) {
                    questionBitmap = Bitmap.createBitmap(questionLayout.width, questionLayout.height,  Bitmap.Config.ARGB_4444)
                    val canvas = Canvas(questionBitmap!!)
                    questionLayout.draw(canvas)
                }
            }
        } catch (e: Exception) {
            questionBitmap = null
        }
        return questionBitmap
    }

    /**
     * Type 2 gets a multi-select controller and type 4 an unselectable one; every other type falls
     * back to a single-select controller that cannot be cleared.
     */
    private fun buildSelectorController(type: Int, length: Int): BaseSelectorController {
        val selectController: BaseSelectorController
        when (type) {
            2 -> {
                selectController = MultiSelectorController()
                selectController.setOnSelectChangedListener(choiceSelectorChangedListener)
            }
            4 -> {
                selectController = UnSelectableSelectorController()
                // Prepares one answer slot per blank before any listener fires, since the commit
                // and onAnswerChanged handlers write into those slots by index.
                exerciseViewModel.initAnswerSlots(questionId, length)
                selectController.setOnSelectChangedListener(fillInBlankChangedListener)
            }
            else -> {
                selectController = UnCancelableSingleSelectorController()
                selectController.setOnSelectChangedListener(choiceSelectorChangedListener)
            }
        }
        return selectController
    }

    /**
     * True only when an input view has been attached and is currently on screen.
     */
    fun isInputViewVisible(): Boolean {
        return inputView != null && inputView!!.visibility == View.VISIBLE
    }

    fun hideInputView() {
        inputView?.dismiss()
    }

    /**
     * Acts only for blank questions: the result is saved both as that blank's draft and into its
     * answer slot, then the list is stored with fileType 1 and the changed index.
     */
    override fun onAnswerChanged(position: Int, result: String) {
        if (4 == currentQuestionType) {
            exerciseViewModel.setDraft(questionId, position, result)
            var inputList: MutableList<String> = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            inputList[position] = result
            // 更新答案
            exerciseViewModel.updateAnswer(4, questionOrder - 1, questionId, inputList, "", fileType = 1, answerIndex = position)
        }
    }

    /**
     * The position is not used; every call starts a new image edit for the current question.
     */
    override fun onEditStart(position: Int) {
        val drawBoardData = DrawBoardActivityVO(emptyList(), exerciseViewModel.taskId, questionId)
        ImageEditActivity.start(context, drawBoardData)
    }

    /**
     * The position is not used; the board is opened with no thumbnails and a fresh header
     * snapshot.
     */
    override fun onEditEnd(position: Int) {
        val drawBoardData = DrawBoardActivityVO(emptyList(), exerciseViewModel.taskId, questionId, 0, 5)
        DrawBoardActivity.start(context, drawBoardData, getQuestionBitmap())
    }

    /**
     * Reads the stored answer at this position as JSON describing an AudioUploadModel. If the
     * answer list, entry or parsed model is null, nothing happens.
     */
    override fun onAttachmentTaskChanged(position: Int, taskId: String) {
        val answers = exerciseViewModel.getAnswer(questionId)
        if (null != answers) {
            val targetImageStr = answers[position]
            if (null != targetImageStr) {
                val targetImage = Gson().fromJson(targetImageStr, AudioUploadModel::class.java)
                if (null != targetImage) {
                    // The list holds one image, so the thumbnail position is always 0 whether or
                    // not its task id matches.
                    val quesList = listOf(targetImage)
                    val thumbVOS = ArrayList<BoardThumbVO>()
                    var currentImgPosition = 0
                    quesList.sortedBy { it.index }.fold(thumbVOS) { acc, audioUploadModel ->
                        acc.add(BoardThumbVO(audioUploadModel.localPath, audioUploadModel.mTaskId))
                        if (audioUploadModel.mTaskId == taskId) {
                            currentImgPosition = acc.size - 1
                        }
                        acc
                    }
                    val drawData = DrawBoardActivityVO(thumbVOS.toList(), exerciseViewModel.taskId, questionId, currentImgPosition, 55)
                    val bitmap = if (2 != targetImage.sourceType) getQuestionBitmap() else null
                    val imageParam = mapOf(
                            FridayConstants.FridayEventProps.subject to subject,
                            FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                            FridayConstants.FridayEventProps.questionId to this@QuestionView.questionId
                    )
                    FridayUtil.trackEventWithProps("pad_subjective_item_answer_click", imageParam)
                    // As in openDrawBoardWithPath, sourceType 2 goes to ImageEditActivity without
                    // a snapshot and any other type goes to DrawBoardActivity.
                    if (2 == targetImage.sourceType) {
                        ImageEditActivity.start(context, drawData)
                    } else {
                        DrawBoardActivity.start(context, drawData, bitmap)
                    }
                }
            }
        }

    }

    /**
     * The position is not used; the view model is told to update this task under questionOrder -
     * 1.
     */
    override fun onAttachmentReupload(position: Int, taskId: String) {
        exerciseViewModel.onItemUpdated(questionOrder - 1, taskId)
    }

    /**
     * Has no effect unless the current adapter is a SubjectedAdapter.
     */
    fun deleteImage(clientTaskId: String) {
        if (adapter != null && adapter is QuestionOptionsAdapterBuilder.SubjectedAdapter) {
            (adapter as QuestionOptionsAdapterBuilder.SubjectedAdapter).removeAttachment(clientTaskId)
        }
    }

    /**
     * Ignores requests for any other question; for the current one the SubjectedAdapter reorders
     * its attachments to follow the given task id order.
     */
    fun reSortImageLayout(questionId: String, newTaskIdList: List<String>) {
        if (this.questionId != questionId) {
            return
        }
        if (adapter != null && adapter is QuestionOptionsAdapterBuilder.SubjectedAdapter) {
            (adapter as QuestionOptionsAdapterBuilder.SubjectedAdapter).reorderAttachments(newTaskIdList)
        }
    }

}
