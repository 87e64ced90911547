/*
 * Renders the report for one answered exercise question as a list-style view, choosing one of two
 * adapters by question type; for type 5 it builds a single item holding the student's image and
 * audio attachments, recommended answers and a result badge. updateData delegates to the base
 * view, stores the detail, then sets up teacher-remark observation, the divider height, the bar
 * listeners for AI explaining and wrong reasons, and whether the footer's query layout is visible.
 * AI explaining is timed: onAiRequest stamps aiClickTime, and reportAiExplaining later sends the
 * elapsed seconds and clears the stamp. SubjectedItemAdapter reads exerciseReportDetailVo while it
 * is being constructed, so that value must be non-null before createAdapter is called with type 5.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lantara.xizhi_common.base.AsyncCallback
import com.lantara.xizhi_math_sdk.XizhiMathSdk
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ExerciseSubjectedResDisplayActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.report.RecommendAnswerActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.exercise.vo.questions.AssistantQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.router.Router

class QuestionReportView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionReportView(context, attrs, defStyleAttr) {
    private val viewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    /**
     * Holds the adapter last made by createAdapter so resetState and createHeaderView can reach
     * it; it stays null until createAdapter runs.
     */
    private var itemAdapter: BaseAdapter? = null

    /**
     * Type 5 gets the single-item attachment adapter and every other type gets the report item
     * adapter; either way the instance is also kept in itemAdapter.
     */
    override fun createAdapter(questionType: Int): BaseAdapter {
        return if (questionType == 5) {
            SubjectedItemAdapter().also { itemAdapter = it }
        } else {
            ReportItemAdapter().also { itemAdapter = it }
        }
    }

    /**
     * Stores the flag and pushes it to the footer; showAssistantQuestion reads the same flag, so
     * this call decides whether later assistant data appears.
     */
    fun updateExhibitAnswer(exhibit: Boolean) {
        exhibitAnswer = exhibit
        footerView.setAnswerExhibit(exhibitAnswer)
    }

    /**
     * While answers are not exhibited the data is dropped, not queued, so a later
     * updateExhibitAnswer(true) will not show it.
     */
    fun showAssistantQuestion(vo: AssistantQuestionVO) {
        if (exhibitAnswer) {
            footerView.showAssistantData(vo)
        }
    }

    override fun updateData(detail: ExerciseReportDetailVO, bar: TaskExamQuestionBar?) {
        super.updateData(detail, bar)
        // Kept for reportAiExplaining, which reads the question id from the last detail shown.
        this.detail = detail
        // Hidden first so a remark from a previously shown question does not stay visible while
        // the new one loads or when none arrives.
        footerView.showTeacherRemark(false)
        // A null result from the view model adds no observer. The observer is bound to the hosting
        // context cast to LifecycleOwner, so the cast throws if this view is not hosted by a
        // lifecycle owner.
        viewModel.getTeacherRemark(detail.type, detail.questionId)?.also {
            it.observe(context as LifecycleOwner, Observer<RepositoryData<TeacherRemark>> { data ->
                data?.data?.also { remarkBean ->
                    if (remarkBean.remark.isNullOrBlank() && remarkBean.teacherEmotionComment == null) {
                        footerView.showTeacherRemark(false)
                    } else {
                        footerView.showTeacherRemark(true, remarkBean)
                    }
                }
            })
        }
        // Type 5 puts all of its content into one adapter item, so it gets no divider; other types
        // are spaced by the question_item_margin dimension.
        setDividerHeight(
            if (detail.type != 5)
                resources.getDimensionPixelSize(R.dimen.question_item_margin) else 0
        )

        // Hidden by default; only a detail with showAiButton gets an AI listener on the bar.
        footerView.hideAiExplainButton()
        if (detail.showAiButton) {
            bar?.setListener(object : TaskExamQuestionBar.OnAIListener {
                override fun onAiRequest() {
                    // Stamped even when the detail has no course id, so reportAiExplaining will
                    // still send a duration for this tap.
                    aiClickTime = System.currentTimeMillis()
                    if (!detail.xizhiId.isNullOrEmpty()) {
                        // The course is asked for as the signed-in student: the SDK signs them in first.
                        XizhiMathSdk.login(XIZHI_CHANNEL, UserRepository.getCachedUserId() ?: "", object : AsyncCallback<Any> {
                            // The course page opens only after a successful login; errors are
                            // ignored, so a failed login opens nothing.
                            override fun onSuccess(result: Any?) = XizhiMathSdk.launchQuestionCoursePage(detail.xizhiId)

                            override fun onError(errorCode: Int?, errorMsg: String?) {}
                        })
                    }
                }
            })
        }

        if (detail.error) {
            // For a wrong answer, the bar's wrong-reason action runs this view's own onClick with
            // a null view, then logs an event keyed by the view model's question id when one is
            // set.
            bar?.setListener(object : TaskExamQuestionBar.OnWrongReasonActionListener {
                override fun onWrongReasonAction() {
                    onClick(null)
                    viewModel.questionId?.also {
                        FridayUtil.trackEventWithProps(
                            "pad_task_details_report_wrong_reason_click",
                            mapOf("change_note_type" to it)
                        )
                    }
                }
            })
        }

        // Divider lines are redrawn only when the study task reports itself enabled for this
        // context; a null studyTask counts as not enabled.
        if (Router.studyTask?.isTaskEnabled(context) == true) {
            bar?.refreshDividerLines()
        }
        // A null questionVO counts as not commented, so the query layout is hidden in that case
        // too.
        if (detail.questionVO?.isCommented != true) {
            footerView.hideQueryLayout()
        }
    }

    override fun onQuestionLoaded(
        vo: QuestionVO,
        callback: () -> Unit
    ) {
        // The caller's callback runs inside the footer's completion lambda, after the query layout
        // has been updated.
        footerView.updateQueryLayout(vo) { callback() }
    }

    //ai 讲题所需要上报的事件
    private var aiClickTime = 0L
    /**
     * Sends a report only if an AI request was stamped since the last report. The duration is
     * whole seconds by integer division: a tap at 10000 ms reported at 73500 ms sends 63. The
     * stamp is cleared either way, so a second call with no new tap sends nothing.
     */
    fun reportAiExplaining(taskId: String?) {
        if (aiClickTime != 0L) {
            FridayUtil.trackEventWithProps("report_AI_explaining_exercises",
                mutableMapOf<String, Any>().apply {
                    put(
                        FridayConstants.FridayEventProps.aiExplainingExercisesDuration,
                        (System.currentTimeMillis() - aiClickTime) / 1000
                    )
                    // The task id is optional; the question id comes from the detail stored by
                    // updateData, or from the default-constructed one if nothing has been shown
                    // yet.
                    taskId?.also { put(FridayConstants.FridayEventProps.taskId, it) }
                    put(FridayConstants.FridayEventProps.questionId, detail.questionId)
                })
        }
        aiClickTime = 0
    }

    private companion object {
        /** This app's channel at the xizhi service. */
        const val XIZHI_CHANNEL = "renvivex"
    }

    /**
     * Starts as a default instance so reportAiExplaining never reads a null detail before the
     * first updateData.
     */
    private var detail: ExerciseReportDetailVO = ExerciseReportDetailVO()
    /**
     * Only the attachment adapter has state to refresh; for any other adapter this does nothing.
     */
    override fun resetState() {
        if (itemAdapter is SubjectedItemAdapter) {
            (itemAdapter as SubjectedItemAdapter).refreshRecommend()
        }
    }

    /**
     * Scrolls one position past the adapter's item count: with the attachment adapter (count 1)
     * the target is position 2, and with no adapter yet it is position 1.
     */
    fun createHeaderView() {
        val itemCount = if (itemAdapter == null) 0 else itemAdapter?.count
        smoothScrollToPosition(itemCount!! + 1)
    }

    /**
     * Always reports one item and returns the same AttachmentLayout for it, ignoring convertView,
     * so the list shows a single prebuilt row whose content is assembled once in init.
     */
    inner class SubjectedItemAdapter :
        BaseAdapter() {
        private val layout: AttachmentLayout = AttachmentLayout(context)
        private var imageButton: ImageAttachmentButton? = null
        private var audioButton: AudioAttachmentButton? = null
        private var audioPath: String? = null
        /**
         * audioPath and audioDuration are set by buildAudioAttachmentView and read when an image
         * is tapped; they stay null and 0 until a recording with a file path is parsed.
         */
        private var audioDuration = 0
        private var gson: Gson = GsonBuilder().create()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            return layout
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return 1
        }

        /**
         * An empty list only clears the row. Otherwise the old views are removed once the first
         * new view is built, and each answer gets the view model's question id before its view is
         * made.
         */
        fun refreshRecommend() {
            if (exerciseReportDetailVo!!.recommendAnswerList.isEmpty()) {
                layout.recommendLayout.removeAllViews()
            }
            exerciseReportDetailVo!!.recommendAnswerList.forEachIndexed { index, recommendAnswerVO ->
                recommendAnswerVO.subjectName = viewModel.questionId
                val buildRecommendImageView = buildRecommendImageView(recommendAnswerVO)
                if (index == 0) {
                    layout.recommendLayout.removeAllViews()
                }
                layout.recommendLayout.addView(buildRecommendImageView)
            }

            // Recomputes margins and shows or hides the recommendation section from the new child
            // count.
            layout.layoutRecommendMargins()
        }

        init {
            // Options are dispatched by id: "1" holds images, "2" holds a recording, and other ids
            // are skipped. Audio is inserted at index 0, so it lands before any image button
            // already in the attachment container.
            exerciseReportDetailVo!!.options.forEach {
                when(it.id) {
                    "1" -> {
                        //解题图片
                        val path = it.option
                        // A value wrapped in brackets is parsed as a JSON array of paths, and each
                        // path becomes its own view in the image list; any other value is treated
                        // as one path and goes into the attachment container. For example,
                        // ["a.jpg","b.jpg"] yields two image views, while a.jpg alone yields one
                        // attach button.
                        if (it.option.isNotEmpty() && it.option.startsWith("[") && it.option.endsWith(
                                "]"
                            )
                        ) {
                            val pictureList = Gson().fromJson(
                                it.option,
                                List::class.java
                            ) as List<String>
                            pictureList.forEach { path ->
                                val view = buildImageAttachmentView(path, exerciseReportDetailVo!!.error)
                                layout.imageListLayout.addView(view)
                            }
                            // Margins are only laid out when the array produced at least one
                            // image.
                            if (pictureList.isNotEmpty()) {
                                layout.layoutImageMargins()
                            }
                        } else {
                            layout.addAttachButton(buildImageAttachmentView(path, exerciseReportDetailVo!!.error))
                        }
                    }
                    "2" -> {
                        //解题语音
                        layout.addAttachButton(buildAudioAttachmentView(it.option), 0)
                    }
                }
            }

            //其他优秀答案
            exerciseReportDetailVo!!.recommendAnswerList.forEach() {
                // Margins and section visibility are recomputed after each addition, so the last
                // pass covers the whole row; with an empty list this never runs and the section
                // keeps its inflated visibility.
                val buildRecommendImageView = buildRecommendImageView(it)
                layout.recommendLayout.addView(buildRecommendImageView)
                layout.layoutRecommendMargins()
            }

            // Any non-null answer only hides the blank text view; the answer text itself is not
            // displayed.
            exerciseReportDetailVo?.myAnswer?.also {
                layout.setFillBlankAnswer(it)
            }

            // Maps the answer status onto a result code for SubjectResultView; only status 3 also
            // passes the answer rate, and any unlisted status falls back to code 1.
            exerciseReportDetailVo?.let { answer ->
                when (answer.answerStatus) {
                    1 -> layout.resultStatusView.showResult(4)
                    2 -> layout.resultStatusView.showResult(2)
                    3 -> layout.resultStatusView.showResult(
                        8,
                        answer.answerRate
                    )
                    else -> layout.resultStatusView.showResult(1)
                }
            }
        }

        /**
         * The button starts GONE and becomes visible only for a non-empty path; in every case it
         * is switched to display mode and returned. imageButton keeps only the most recently built
         * button.
         */
        private fun buildImageAttachmentView(imagePath: String?, isError: Boolean?): View {
            imageButton = ImageAttachmentButton(context).apply {
                layoutParams = createButtonLayoutParams()
                visibility = View.GONE
                if (!imagePath.isNullOrEmpty()) {
                    setDisplayImage(imagePath)
                    showIdleState(true)
                    // Showing the container also hides the not-answered text, so any single
                    // attachment marks the question as answered on screen.
                    layout.showAttachmentContainer()
                    // The listener reads audioPath and audioDuration when tapped, not when built,
                    // so a recording parsed after this image is still passed to the viewer.
                    // isError is force-unwrapped here, so it must be non-null by the time of the
                    // tap.
                    imageClickListener = OnClickListener {
                        FridayUtil.trackEventWithProps(
                            "click_my_answer",
                            mapOf(FridayConstants.FridayEventProps.judge to !isError!!)
                        )
                        ExerciseSubjectedResDisplayActivity.start(
                            context,
                            imagePath,
                            audioPath,
                            audioDuration
                        )
                    }
                    visibility = View.VISIBLE
                }
                showDisplayMode()
            }
            return imageButton!!
        }

        /**
         * Tags the answer with the question id, loads its image, and on tap opens the
         * recommended-answer screen with the view model's task id.
         */
        private fun buildRecommendImageView(vo: RecommendAnswerVO): View {
            vo.subjectName = viewModel.questionId
            val image = RecommendImage(context).apply {
                layoutParams = createButtonLayoutParams()
                loadImage(vo.answerUrl)
                setOnClickListener {
                    RecommendAnswerActivity.start(context, viewModel.taskId, vo)
                }
                setData(vo)
            }
            return image
        }

        /**
         * The option is JSON for an AudioUploadModel. If the file path is empty or parsing throws,
         * the button stays GONE, but it is still returned and added to the layout.
         */
        private fun buildAudioAttachmentView(jsonStr: String): View {
            Logger.d("QuestionOptionsAdapterBuilder", "buildAudioAttachmentView: $jsonStr")
            audioButton = AudioAttachmentButton(context).apply {
                layoutParams = createButtonLayoutParams()
                try {
                    val data = gson.fromJson(jsonStr, AudioUploadModel::class.java)
                    val inAvailable = data.mFilePath.isEmpty()
                    visibility = if (inAvailable) {
                        View.GONE
                    } else {
                        // The path and duration are kept, so the image viewer opened
                        // from an image attachment can also play this recording.
                        this@SubjectedItemAdapter.audioPath = data.mFilePath
                        this@SubjectedItemAdapter.audioDuration = data.mDuration.toInt()
                        setLocalAudio(data.mFilePath, data.mDuration, true)
                        showDisplayMode()
                        layout.showAttachmentContainer()
                        View.VISIBLE
                    }
                } catch (e: Exception) {
                    visibility = View.GONE
                }
            }
            return audioButton!!
        }

        /**
         * Every attachment and recommendation view gets the same fixed size from dimens, with a
         * top margin taken from the audio_bar_margin_left dimension.
         */
        private fun createButtonLayoutParams(): LinearLayout.LayoutParams {
            val width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
            val height = context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)
            return LinearLayout.LayoutParams(
                width,
                height
            ).apply {
                topMargin =
                    context.resources.getDimensionPixelSize(R.dimen.audio_bar_margin_left)
            }
        }
    }

    /**
     * Inflates subjected_answer_item into itself and exposes its subviews. It is disabled,
     * non-clickable and consumes every touch that reaches it, and the selector interface always
     * reports it as unselected, so the row never acts as a selectable option.
     */
    class AttachmentLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : LinearLayout(context, attrs, defStyleAttr), ISelectorItemView {
        val imageListLayout: ViewGroup
        val recommendLayout: ViewGroup
        val recommendView: ViewGroup
        val tvBlankTextView: TextView
        val resultStatusView: SubjectResultView

        init {
            isClickable = false
            isEnabled = false
            orientation = LinearLayout.VERTICAL
            val view = View.inflate(context, R.layout.subjected_answer_item, this)
            resultStatusView = view.findViewById<View>(R.id.subjectResultView) as SubjectResultView
            imageListLayout = view.findViewById<View>(R.id.llReportImageList) as ViewGroup
            recommendLayout = view.findViewById<View>(R.id.llRecommendImageList) as ViewGroup
            recommendView = view.findViewById<View>(R.id.llRecommendLayout) as ViewGroup
            tvBlankTextView = view.findViewById<View>(R.id.tvBlankTextView) as TextView
        }

        /**
         * 是否已选中
         */
        override fun setItemSelected(isSelected: Boolean) {
            // ignored
        }

        /**
         * 是否已选中
         */
        override fun isItemSelected(): Boolean {
            return false
        }

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return true
        }

        /**
         * Counts every child of the attachment container, including buttons that were left GONE.
         */
        fun getAttachButtonCount(): Int {
            val attachmentLayout = findViewById<LinearLayout>(R.id.attachment_button_container)
            return attachmentLayout.childCount
        }

        fun addAttachButton(view: View, index: Int? = null) {
            val attachmentLayout = findViewById<LinearLayout>(R.id.attachment_button_container)
            // An index larger than the current child count falls back to appending instead of
            // throwing, and a null index always appends.
            if (index != null && index <= attachmentLayout.childCount) {
                findViewById<LinearLayout>(R.id.attachment_button_container).addView(
                    view,
                    index
                )
            } else {
                findViewById<LinearLayout>(R.id.attachment_button_container).addView(view)
            }
        }

        fun showAttachmentContainer() {
            val attachmentLayout = findViewById<LinearLayout>(R.id.attachment_button_container)
            attachmentLayout.visibility = View.VISIBLE
            val textView = findViewById<TextView>(R.id.not_answered_text_view)
            textView.visibility = View.GONE
        }

        fun setFillBlankAnswer(answer: String) {
            tvBlankTextView.visibility = View.GONE
        }

        /**
         * The first child gets a zero start margin and each later child gets 10.67 dp, which gives
         * evenly spaced images in a row; an empty layout does nothing because 1..0 is an empty
         * range.
         */
        fun layoutImageMargins() {
            var startMargin = 0
            val childCount = imageListLayout.childCount
            for (i in 1..childCount) {
                val childAt = imageListLayout.getChildAt(i - 1)
                startMargin = if (i == 1) {
                    0
                } else {
                    DensityUtils.dp2px(context, 10.67f)
                }
                (childAt.layoutParams as MarginLayoutParams).apply {
                    marginStart = startMargin
                    childAt.layoutParams = this
                }
            }
        }

        fun layoutRecommendMargins() {
            var startMargin = 0
            val childCount = recommendLayout.childCount
            for (i in 1..childCount) {
                val childAt = recommendLayout.getChildAt(i - 1)
                startMargin = if (i == 1) {
                    0
                } else {
                    DensityUtils.dp2px(context, 10.67f)
                }
                (childAt.layoutParams as MarginLayoutParams).apply {
                    marginStart = startMargin
                    childAt.layoutParams = this
                }
            }

            // The whole recommendation section is hidden when its row has no children, and it is
            // shown again as soon as it has one.
            if (childCount > 0) {
                recommendView.visibility = View.VISIBLE
            } else {
                recommendView.visibility = View.GONE
            }
        }
    }
}
