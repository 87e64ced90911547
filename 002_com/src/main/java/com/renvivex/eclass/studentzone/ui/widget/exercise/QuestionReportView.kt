/*
 * Shows the report for one exercise question as a list. A subjective question (type 5) gets a
 * single-row adapter, and every other type gets ReportItemAdapter. buildAdapter keeps the adapter
 * it creates so that notifyDataUpdate and moveToQueryLayout can reach it later. updateData
 * connects the teacher remark LiveData, the divider height and the question bar listeners for the
 * current ExerciseReportDetailVO. A tap on the bar's AI button records a start time, and onResume
 * turns that time into an analytics duration event. The subjective adapter builds one
 * AttachmentLayout from the question's answer options (images, audio) and its recommended answers.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.ui.activity.ExerciseSubjectedResDisplayActivity
import com.renvivex.eclass.studentzone.ui.activity.task.report.RecommendAnswerActivity
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.vo.task.QuestionVO

import java.util.LinkedHashMap

class QuestionReportView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = 0
) : BaseQuestionReportView(context, attributeSet, style) {

    /**
     * Obtained through viewModelDelegate; read here only for currentTaskSupportQuery.
     */
    private val studyDetailViewModel by viewModelDelegate(StudyTaskDetailViewModel::class)
    /**
     * Supplies the teacher remark, subjectName and currentTaskId used by this view and by
     * SubjectedItemAdapter.
     */
    internal val viewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)

    /**
     * Adapter from the latest buildAdapter call; stays null until buildAdapter runs.
     */
    private var itemAdapter: BaseAdapter? = null

    /**
     * Epoch millis of the last AI tap. Zero means no AI session is waiting to be reported.
     */
    private var startTime = 0L

    /**
     * Last detail passed to updateData. It starts as an empty VO so onResume can read questionId
     * before any update.
     */
    private var detail = ExerciseReportDetailVO()

    /**
     * Type 5 gets SubjectedItemAdapter, whose init dereferences exerciseReportDetailVo with !!, so
     * that value must be set before this call. Any other type gets ReportItemAdapter.
     */
    override fun buildAdapter(type: Int): BaseAdapter {
        itemAdapter = if (type == 5) {
            SubjectedItemAdapter()
        } else {
            ReportItemAdapter()
        }
        // itemAdapter was assigned just above, so the assertion holds here.
        return itemAdapter!!
    }

    /**
     * Stores the inherited flag and pushes it to the footer so both agree.
     */
    fun exhibitAnswer(exhibit: Boolean) {
        exhibitAnswer = exhibit
        footerView.exhibitData(exhibitAnswer)
    }

    override fun updateData(detail: ExerciseReportDetailVO, questionBar: TaskExamQuestionBar?) {
        super.updateData(detail, questionBar)
        this.detail = detail
        // Hides any remark left from the previous question until the new LiveData delivers. If
        // getTeacherRemark returns null, no observer is added and the remark stays hidden. The
        // cast requires the context to be a LifecycleOwner.
        footerView.showTeacherRemark(false)
        viewModel.getTeacherRemark(detail.type, detail.questionId)?.observe(context as LifecycleOwner, Observer<RepositoryData<TeacherRemark>> { repositoryData ->
            repositoryData?.data?.let {
                // The remark shows if the text is non-blank or an emotion comment exists. For
                // example, remark "  " with a null emotion comment hides it. A null data payload
                // leaves the current state unchanged.
                if (it.remark.isBlank() && it.teacherEmotionComment == null) {
                    footerView.showTeacherRemark(false)
                } else {
                    footerView.showTeacherRemark(true, it)
                }
            }
        })
        // Type 5 has only one row, so it needs no divider.
        setDividerHeight(if (detail.type == 5) 0 else resources.getDimensionPixelSize(R.dimen.question_item_margin))

        footerView.hideAiBtn()
        // The AI tap only records the time; the elapsed duration is sent later from onResume.
        if (detail.showAiButton && questionBar != null) {
            questionBar.setListener(object : TaskExamQuestionBar.OnAIListener {
                override fun onAIClick() {
                    startTime = System.currentTimeMillis()
                }
            })
        }

        // Only wrong answers get this listener. It runs the inherited onClick, then logs an event
        // with the subject name, and skips the log when subjectName is null.
        if (detail.error && questionBar != null) {
            questionBar.setListener(object : TaskExamQuestionBar.OnWrongReasonActionListener {
                override fun onWrongReasonClick() {
                    onClick(null)
                    viewModel.subjectName?.let {
                        FridayUtil.onEvent("pad_task_details_report_wrong_reason_click",
                                mapOf("change_note_type" to it))
                    }
                }
            })
        }

        if (studyDetailViewModel.currentTaskSupportQuery && questionBar != null) {
            questionBar.showQueryLayout()
        }
        val questionVO = detail.questionVO
        // Footer query layout is hidden when there is no QuestionVO or the question has not been
        // commented.
        if (questionVO == null || !questionVO.isCommented()) {
            footerView.hideQueryLayout()
        }
    }

    override fun updateQueryLayout(vo: QuestionVO, callback: () -> Unit) {
        // Delegates to the footer and forwards its completion to the caller's callback.
        footerView.updateQueryLayout(vo) { callback() }
    }

    /**
     * Reports at most once per AI tap. With startTime 10_000 and now 25_500, the duration is 15500
     * / 1000 = 15 seconds, since integer division truncates. A null taskId leaves TASK_ID out of
     * the event.
     */
    fun onResume(taskId: String?) {
        if (startTime != 0L) {
            val map = LinkedHashMap<String, Any>()
            map[FridayConstants.FridayEventProps.AI_EXPLAINING_EXERCISES_DURATION] = (System.currentTimeMillis() - startTime) / 1000
            taskId?.let { id ->
                map[FridayConstants.FridayEventProps.TASK_ID] = id
            }
            map[FridayConstants.FridayEventProps.QUESTION_ID] = detail.questionId
            FridayUtil.onEvent("report_AI_explaining_exercises", map)
        }
        // Reset on every call, so a later resume without a new AI tap sends nothing.
        startTime = 0L
    }

    /**
     * Only the subjective adapter rebuilds its recommended answers; other adapters ignore this
     * update.
     */
    override fun notifyDataUpdate() {
        (itemAdapter as? SubjectedItemAdapter)?.buildRecommendAnswerLayout()
    }

    /**
     * 将listview自动滚动到查询部分
     */
    fun moveToQueryLayout() {
        // Targets the position one past the adapter's row count. With no adapter it targets 1;
        // with the subjective adapter (count 1) it targets 2.
        val itemCount = (itemAdapter?.count ?: 0) + 1
        this.smoothScrollToPosition(itemCount)
    }

    /**
     * Always exposes exactly one row, and that row is one AttachmentLayout filled once in init and
     * returned for every getView.
     */
    inner class SubjectedItemAdapter : BaseAdapter() {

        private val layout = AttachmentLayout(context)
        private var imageAttachmentButton: ImageAttachmentButton? = null
        private var audioAttachmentButton: AudioAttachmentButton? = null
        private var gson = GsonBuilder().create()
        /**
         * Set while parsing the audio option and read when an image is tapped. The click lambda
         * reads them at tap time, so images built before the audio option still pass the audio
         * along.
         */
        public var audioPath: String? = null
        public var audioDuration: Int = 0

        init {
            // Option id "1" holds image data and "2" holds audio JSON. Any other id is ignored.
            exerciseReportDetailVo!!.options.forEach { option ->
                when (option.id) {
                    "1" -> {
                        val path = option.option
                        // A bracketed string such as ["a.png","b.png"] is parsed as a JSON list,
                        // and each path becomes a view in imageListLayout. Anything else is
                        // treated as a single path and added to the attachment container.
                        if (option.option.isNotEmpty()
                                && option.option.startsWith("[")
                                && option.option.endsWith("]")) {
                            val imageList = Gson().fromJson(option.option, List::class.java) as List<String>
                            imageList.forEach {
                                layout.imageListLayout.addView(buildImageAttachmentView(it, exerciseReportDetailVo!!.error))
                            }
                            if (imageList.isNotEmpty()) {
                                layout.flashImageLayout()
                            }
                        } else {
                            layout.addAttachButton(buildImageAttachmentView(path, exerciseReportDetailVo!!.error))
                        }
                    }
                    "2" -> {
                        // Index 0 puts the audio button ahead of any image buttons already in the
                        // container.
                        layout.addAttachButton(buildAudioAttachmentView(option.option), 0)
                    }
                }
            }
            // Margins are refreshed after each added view; the refresh after the last one sets the
            // final layout.
            exerciseReportDetailVo!!.recommendAnswerList.forEach { recommend ->
                buildRecommendImageView(recommend)?.let {
                    layout.recommendLayout.addView(it)
                }
                layout.flashRecommendAnswerLayout()
            }
            // A non-null myAnswer only hides the fill-blank text view.
            exerciseReportDetailVo?.myAnswer?.let {
                layout.setFillBlankAnswer(it)
            }
        }

        /**
         * Replaces the recommended answers rather than appending. An empty list clears the row.
         * Otherwise the old views are removed just before the first new view is added. The closing
         * refresh then sets margins and section visibility.
         */
        fun buildRecommendAnswerLayout() {
            if (exerciseReportDetailVo!!.recommendAnswerList.isEmpty()) {
                layout.recommendLayout.removeAllViews()
            }
            exerciseReportDetailVo!!.recommendAnswerList.forEachIndexed { index, recommend ->
                recommend.subjectName = viewModel.subjectName
                buildRecommendImageView(recommend)?.let {
                    if (index == 0) {
                        layout.recommendLayout.removeAllViews()
                    }
                    layout.recommendLayout.addView(it)
                }
            }
            layout.flashRecommendAnswerLayout()
        }

        /**
         * The button starts GONE and becomes visible only for a non-empty path. In that case it is
         * also marked uploaded, the attachment container is revealed and the "not answered" text
         * is hidden. The click event's JUDGE value is the negation of error. The field keeps only
         * the last button built.
         */
        private fun buildImageAttachmentView(path: String?, error: Boolean?): View {
            val button = ImageAttachmentButton(context)

            button.layoutParams = buildLayoutParams()
            button.visibility = View.GONE
            if (path != null && path.isNotEmpty()) {
                button.setDisplayImage(path)
                button.onUploadSuccess(true)
                layout.showAttachButtons()
                button.setImageClickListener(View.OnClickListener {
                    FridayUtil.onEvent("click_my_answer", mapOf(FridayConstants.FridayEventProps.JUDGE to !error!!))
                    ExerciseSubjectedResDisplayActivity.startMe(button.context, path, audioPath, audioDuration)
                })
                button.visibility = View.VISIBLE
            }
            button.showAsDisplayMode()
            imageAttachmentButton = button
            return imageAttachmentButton!!
        }

        /**
         * Stamps the subject name onto the VO before it is bound and passed to
         * RecommendAnswerActivity. It always returns a view.
         */
        private fun buildRecommendImageView(showVO: RecommendAnswerVO): View? {
            showVO.subjectName = viewModel.subjectName
            val image = RecommendImage(context)
            image.layoutParams = buildLayoutParams()
            image.showPicture(showVO.answerUrl)
            image.setOnClickListener {
                RecommendAnswerActivity.start(image.context, viewModel.currentTaskId, showVO)
            }
            image.setData(showVO)
            return image
        }

        /**
         * The path argument is JSON for AudioUploadModel. An empty mFilePath, or any exception
         * while parsing or binding, leaves the button GONE. Only a non-empty file path records
         * audioPath and audioDuration and reveals the attachment container.
         */
        private fun buildAudioAttachmentView(path: String): View {
            Logger.i("QuestionOptionsAdapterBuilder", "buildAudioAttachmentView: $path")
            audioAttachmentButton = AudioAttachmentButton(context)
            audioAttachmentButton!!.layoutParams = buildLayoutParams()
            try {
                val audioBean = gson.fromJson(path, AudioUploadModel::class.java)
                audioAttachmentButton!!.visibility = if (audioBean.mFilePath.isNotEmpty()) {
                    audioPath = audioBean.mFilePath
                    audioDuration = audioBean.mDuration
                    audioAttachmentButton?.setLocalAudioPath(audioBean.mFilePath, audioBean.mDuration, true)
                    audioAttachmentButton!!.showAsDisplayMode()
                    layout.showAttachButtons()
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } catch (e: Exception) {
                audioAttachmentButton!!.visibility = View.GONE
            }
            return audioAttachmentButton!!
        }

        /**
         * Shared sizing for image, audio and recommend views. The top margin uses the
         * audio_bar_margin_left dimension.
         */
        private fun buildLayoutParams(): LinearLayout.LayoutParams {
            val width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
            val height = context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)
            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen.audio_bar_margin_left)
            return layoutParams
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The whole subjective answer is one list row.
         */
        override fun getCount(): Int {
            return 1
        }

        /**
         * convertView is ignored because the single prebuilt layout is reused.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return layout
        }
    }

    /**
     * Inflates subjected_answer_item into itself. It is disabled, not clickable, and consumes
     * every touch, so taps stay with its child views.
     */
    class AttachmentLayout @JvmOverloads constructor(
            context: Context,
            attributeSet: AttributeSet? = null,
            style: Int = 0
    ) : LinearLayout(context, attributeSet, style), ISelectorItemView {

        val imageListLayout: ViewGroup
        val recommendLayout: ViewGroup
        val recommendView: ViewGroup
        val tvBlankTextView: TextView

        init {
            val view = View.inflate(context, R.layout.subjected_answer_item, this)
            imageListLayout = view.findViewById(R.id.llReportImageList)
            recommendLayout = view.findViewById(R.id.llRecommendImageList)
            recommendView = view.findViewById(R.id.llRecommendLayout)
            tvBlankTextView = view.findViewById(R.id.tvBlankTextView)
            orientation = VERTICAL
            isClickable = false
            isEnabled = false
        }

        fun addAttachButton(view: View, index: Int? = null) {
            // addView accepts an index up to childCount, where equal means append. A larger or
            // null index appends at the end.
            if (index != null && index <= findViewById<LinearLayout>(R.id.attachment_button_container).childCount) {
                findViewById<LinearLayout>(R.id.attachment_button_container).addView(view, index)
            } else {
                findViewById<LinearLayout>(R.id.attachment_button_container).addView(view)
            }
        }

        fun showAttachButtons() {
            findViewById<LinearLayout>(R.id.attachment_button_container).apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.not_answered_text_view).visibility = View.GONE
        }

        fun getAttachButtonCount(): Int {
            return findViewById<LinearLayout>(R.id.attachment_button_container).childCount
        }

        fun setFillBlankAnswer(answer: String) {
            tvBlankTextView.visibility = View.GONE
        }

        /**
         * The first child gets a start margin of 0 and each later child gets 10.67dp converted to
         * pixels, so three children get 0, m, m. With no children the range 1..0 is empty and
         * nothing changes.
         */
        fun flashImageLayout() {
            (1..imageListLayout.childCount).forEach {
                val childView = imageListLayout.getChildAt(it - 1)
                val params = childView.layoutParams as MarginLayoutParams
                val leftMargin = if (it == 1) {
                    0
                } else {
                    DensityUtils.dip2px(context, 10.67f)
                }
                params.setMarginStart(leftMargin)
                childView.layoutParams = params
            }
        }

        /**
         * Same margin rule as flashImageLayout. The whole recommend section is shown only when it
         * has at least one child.
         */
        fun flashRecommendAnswerLayout() {
            (1..recommendLayout.childCount).forEach {
                val childView = recommendLayout.getChildAt(it - 1)
                val params = childView.layoutParams as MarginLayoutParams
                val leftMargin = if (it == 1) {
                    0
                } else {
                    DensityUtils.dip2px(context, 10.67f)
                }
                params.setMarginStart(leftMargin)
                childView.layoutParams = params
            }
            if (recommendLayout.childCount > 0) {
                recommendView.visibility = View.VISIBLE
            } else {
                recommendView.visibility = View.GONE
            }
        }

        /**
         * This item never reports itself as selected.
         */
        override fun isItemSelected(): Boolean {
            return false
        }

        override fun setItemSelected(selected: Boolean) {

        }

        /**
         * Returning true consumes every touch, so events do not pass to the list behind it.
         */
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return true
        }

    }

}
