/*
 * A vertical LinearLayout that inflates one answer-review layout into itself and fills its
 * sections through setters: the answer and explanation HTML, hint, thinking and video analysis,
 * the teacher remark and emoji, redo answers, the wrong-reason picker, knowledge points and the
 * query with teacher feedback. Each method finds its child views by id on every call, then sets
 * that section's visibility and content. The sections do not depend on each other, so callers may
 * call them in any order. Shared state is small: the errorReason and errorNote fields, and the
 * setPadding override, which adds a fixed bottom inset to every padding change.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ResultContrastView
import com.renvivex.eclass.studentzone.exercise.vo.exercise.KnowledgeVO
import com.renvivex.eclass.studentzone.exercise.vo.questions.AssistantQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.exercise.ui.activity.KnowledgeCardActivity
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.router.Router

/**
 * Answer Display View
 */

class AnswerDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Fills its whole bounds with a rounded rectangle in the white_f8 colour. It reaches the
     * enclosing view's resources, which is why it is an inner class. setAlpha and setColorFilter
     * are ignored, so only the paint set at construction affects drawing.
     */
    inner class RemarkContentDrawable : Drawable() {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = resources.getColor(R.color.white_f8)
            style = Paint.Style.FILL
        }

        override fun setAlpha(alpha: Int) {
            //do nothing
        }

        override fun getOpacity(): Int {
            return PixelFormat.UNKNOWN
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            //do nothing
        }

        /**
         * The corner radius depends on the drawable's height. The threshold is 1.2 times the
         * single-line input height. For example, with a 40px single-line height the threshold is
         * 48px: a 60px-tall background uses the single-line corner radius, and a 45px one uses the
         * multi-line radius.
         */
        override fun draw(canvas: Canvas?) {
            val radius = if (bounds.height() > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
                resources.getDimensionPixelSize(R.dimen.input_single_line_corner_radius).toFloat()
            } else {
                resources.getDimensionPixelSize(R.dimen.input_multi_line_corner_radius).toFloat()
            }
            // Uses local coordinates from 0,0 with the width and height of bounds, not bounds.left
            // and bounds.top. It assumes the drawable sits at the origin of its view, as a view
            // background does.
            canvas?.drawRoundRect(
                0F, 0F, bounds.width().toFloat(), bounds.height().toFloat(),
                radius, radius, paint
            )
        }

    }

    /**
     * Inflates the layout into this view before any lookup, because every later findViewById
     * depends on these children existing.
     */
    init {
        this.orientation = LinearLayout.VERTICAL
        View.inflate(context, R.layout.answer_display_view, this)

        // Only when the view is built from code. Through the overridden setPadding, this still
        // leaves a bottom padding of question_title_margin rather than zero.
        if (attrs == null) setPadding(0, 0, 0, 0)

        // This default background stays only until showTeacherRemark is called with non-blank
        // remark text; that method swaps it for a drawable resource.
        findViewById<TextView>(R.id.teacher_remark_content).background = RemarkContentDrawable()
    }

    /**
     * The setter switches between two states. An empty reason shows the clickable placeholder and
     * hides the selector and note. A non-empty reason writes the text and shows the selector and
     * note. On empty, the previous text stays in wrong_reason but is hidden.
     */
    var errorReason: String = ""
        set(value) {
            field = value
            if (field.isEmpty()) {
                findViewById<TextView>(R.id.empty_wrong_reason).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.wrong_reason_selector_layout).visibility = View.GONE
                findViewById<TextView>(R.id.wrong_reason_note_detail).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.wrong_reason).text = field
                findViewById<TextView>(R.id.empty_wrong_reason).visibility = View.GONE
                findViewById<LinearLayout>(R.id.wrong_reason_selector_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.wrong_reason_note_detail).visibility = View.VISIBLE
            }
        }

    /**
     * Only sets the note text. Whether the note is visible is decided by errorReason, so setting a
     * note while the reason is empty leaves it hidden.
     */
    var errorNote: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.wrong_reason_note_detail).text = value
        }

    /**
     * Applies the text style first. When the answer is not exhibited, both fields are overwritten
     * with their placeholder strings. When it is exhibited, the existing content is left alone, so
     * showAnswer and showExplain must supply it.
     */
    fun setAnswerExhibit(isExhibit: Boolean) {
        updateTextStyle(isExhibit)
        if (!isExhibit) {
            findViewById<HtmlTextRenderView>(R.id.answer_display_view).setText(R.string.answer_not_exhibit)
            findViewById<HtmlTextRenderView>(R.id.explain_display_view).setText(R.string.question_explain_not_exhibit)
        }
    }

    fun showAssistantData(questionData: AssistantQuestionVO) {
        findViewById<LinearLayout>(R.id.analysisViewGroup).visibility = VISIBLE

        // Each analysis section is hidden when its text is null or blank. The HTML is still passed
        // to the render view in either case.
        findViewById<LinearLayout>(R.id.llQuestionHint).visibility =
            if (questionData.hints.isNullOrBlank()) GONE else VISIBLE
        findViewById<HtmlTextRenderView>(R.id.questionHintDetailView).setHtmlText(questionData.hints)

        findViewById<LinearLayout>(R.id.llQuestionThink).visibility =
            if (questionData.think.isNullOrBlank()) GONE else VISIBLE
        findViewById<HtmlTextRenderView>(R.id.questionThinkingDetailView).setHtmlText(questionData.think)

        // Clears the old thumbnails so repeated calls replace the video list instead of appending
        // to it.
        findViewById<LinearLayout>(R.id.videoGroupView).removeAllViews()
        for (video in questionData.videos) video.let {
            // Inflated without a parent, so the inflated item has no layout params of its own. Its
            // size and margins are set explicitly before it is added.
            val view = inflate(context, R.layout.view_video_item, null)
            Glide.with(context)
                .load(video.videoUrl)
                .apply(RequestOptions().placeholder(R.drawable.ic_default_video).centerCrop())
                .into(view.findViewById<ImageView>(R.id.resource_preview))
            view.findViewById<TextView>(R.id.text_view_resource_title).text = video.videoName
            view.findViewById<TextView>(R.id.text_view_video_duration).text = video.videoTime
            val videoLayoutParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.question_analysis_video_view_width),
                resources.getDimensionPixelSize(R.dimen.question_analysis_video_view_height)
            )
            videoLayoutParams.apply {
                rightMargin = resources.getDimensionPixelSize(R.dimen.question_analysis_video_view_margin)
                bottomMargin = DensityUtils.dp2px(context, 26.67f)
            }
            view.layoutParams = videoLayoutParams
            view.setOnClickListener {
                // Router.studyTask may be null; in that case the click does nothing.
                Router.studyTask?.startTaskResourcesActivity(
                    context, video.videoUrl, IStudyTask.MaterialType.VIDEO
                )
            }
            findViewById<LinearLayout>(R.id.videoGroupView).addView(view)
        }
    }

    fun hideAiExplainButton() {
        findViewById<TextView>(R.id.ai_explain_button).visibility = View.GONE
    }

    /**
     *
     * 更新背景图
     */
    fun showTeacherRemark(show: Boolean, remark: TeacherRemark? = null) {
        // With show true and a null remark, the group becomes visible with empty text, and the
        // emoji views keep their previous state.
        if (show) {
            findViewById<LinearLayout>(R.id.teacher_remark_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.teacher_remark_content).text = remark?.remark ?: ""
            if (remark != null) {
                if (remark.teacherEmotionComment != null) {
                    // The emoji image uses the URL only when it is non-blank. ImageLoader gets
                    // ic_comment as its fallback. A missing comment or a blank URL gets ic_comment
                    // directly.
                    if (!remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                        ImageLoader.displayUrlOrResource(
                            remark.teacherEmotionComment?.emotionUrl,
                            R.drawable.ic_comment,
                            findViewById<ImageView>(R.id.imgTeacherEmoji)
                        )
                    } else {
                        findViewById<ImageView>(R.id.imgTeacherEmoji).setImageResource(R.drawable.ic_comment)
                    }
                } else {
                    findViewById<ImageView>(R.id.imgTeacherEmoji).setImageResource(R.drawable.ic_comment)
                }
                findViewById<TextView>(R.id.tvTeacherEmoji).text = remark.teacherEmotionComment?.content ?: ""
                // With blank remark text, the content is INVISIBLE rather than GONE, so it still
                // takes up space. The emoji row appears only if there is an emoji URL.
                if (remark.remark.isNullOrBlank()) {
                    findViewById<TextView>(R.id.teacher_remark_content).visibility = View.INVISIBLE
                    if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                        findViewById<RelativeLayout>(R.id.rlImojiLayout).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlImojiLayout).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.teacher_remark_content).visibility = View.VISIBLE
                    val params = findViewById<TextView>(R.id.teacher_remark_content).layoutParams as MarginLayoutParams
                    // With remark text present, the emoji URL picks the layout. Without a URL, the
                    // emoji row is removed and the text uses the plain comment background with no
                    // top margin. With a URL, the emoji row is shown and the text uses the
                    // single-content background, pushed down 16dp.
                    if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                        findViewById<RelativeLayout>(R.id.rlImojiLayout).visibility = View.GONE
                        findViewById<TextView>(R.id.teacher_remark_content).setBackgroundResource(R.drawable.bg_comment_content)
                        params.topMargin = 0
                    } else {
                        findViewById<RelativeLayout>(R.id.rlImojiLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.teacher_remark_content).setBackgroundResource(R.drawable.ic_comment_single_content)
                        params.topMargin = DensityUtils.dp2px(context, 16f)
                    }
                    // The params object is edited in place and then reassigned, so the new top
                    // margin triggers a layout pass.
                    findViewById<TextView>(R.id.teacher_remark_content).layoutParams = params
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.teacher_remark_group).visibility = View.GONE
        }
    }

    /**
     * Clears the container before adding, so each call shows only the given answers. Type 4 builds
     * numbered rows: for example, two answers give rows "1、" and "2、". Any other type adds one
     * bare answer view per entry.
     */
    fun showRedoAnswer(show: Boolean, type: Int, redoAnswer: List<String>) {
        if (show) {
            findViewById<LinearLayout>(R.id.redo_answer_view_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.redo_answer_content_view).removeAllViews()
            if (type == 4) {
                redoAnswer.forEachIndexed { index, answer ->
                    findViewById<LinearLayout>(R.id.redo_answer_content_view).addView(createRedoItemView(answer, index + 1))
                }
            } else {
                redoAnswer.forEach {
                    findViewById<LinearLayout>(R.id.redo_answer_content_view).addView(createAnswerView(it))
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.redo_answer_view_group).visibility = View.GONE
        }
    }

    fun showAnswerRecord(show: Boolean) {
        findViewById<LinearLayout>(R.id.answer_record_group).visibility = if (show) { View.VISIBLE } else { View.GONE }
    }

    /**
     * The three result-contrast methods delegate to ResultContrastView: it gets the answers and
     * result, the mark-as-grasped click listener, and the visibility flag.
     */
    fun showResultContrast(firstAnswer: List<String>, redoAnswer: List<String>, result: Boolean) {
        findViewById<ResultContrastView>(R.id.result_contrast_view).setAnswer(firstAnswer, redoAnswer, result)
    }

    fun setMarkAsGraspedListener(listener: OnClickListener) {
        findViewById<ResultContrastView>(R.id.result_contrast_view).setButtonClickableListener(listener)
    }

    fun setResultContrastVisible(visible: Boolean) {
        findViewById<ResultContrastView>(R.id.result_contrast_view).updateAsGrasped(visible)
    }

    /**
     * When exhibited, LaTeX in the answer is converted to images by StringUtils before the HTML is
     * rendered. Otherwise the placeholder string is shown. Style changes are left to
     * setAnswerExhibit.
     */
    fun showAnswer(answer: String, isExhibit: Boolean) {
        if (isExhibit) {
            findViewById<HtmlTextRenderView>(R.id.answer_display_view).setHtmlText(StringUtils.convertLatexToImages(answer))
        } else {
            findViewById<HtmlTextRenderView>(R.id.answer_display_view).setText(R.string.answer_not_exhibit)
        }
    }

    /**
     * Same as showAnswer, but for the explanation field and its own placeholder.
     */
    fun showExplain(explain: String, isExhibit: Boolean) {
        if (isExhibit) {
            findViewById<HtmlTextRenderView>(R.id.explain_display_view).setHtmlText(StringUtils.convertLatexToImages(explain))
        } else {
            findViewById<HtmlTextRenderView>(R.id.explain_display_view).setText(R.string.question_explain_not_exhibit)
        }
    }

    //设置知识点
    fun setKnowledge(knowledge: String) {
        // An empty string hides the whole knowledge group. Otherwise the HTML render view is shown
        // and filled.
        if (knowledge.isEmpty()) {
            findViewById<LinearLayout>(R.id.knowledge_view_group).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.knowledge_view_group).visibility = View.VISIBLE
            findViewById<HtmlTextRenderView>(R.id.knowledge_display_html_view).visibility = View.VISIBLE
            findViewById<HtmlTextRenderView>(R.id.knowledge_display_html_view).setHtmlText(knowledge)
        }
    }

    fun setKnowledge(knowledgeList: List<KnowledgeVO>) {
        // The empty case returns before knowledgeList[0] is read below, so that index access never
        // runs on an empty list.
        if (knowledgeList.isEmpty()) {
            findViewById<LinearLayout>(R.id.knowledge_view_group).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.knowledge_view_group).visibility = View.VISIBLE
            // Collects only the display text of each item. The items themselves are still used by
            // the click listener through their position.
            val list = arrayListOf<String>()
            for (vo in knowledgeList) {
                list.add(vo.knowledge)
            }
            findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view).hasClickEffect = false
            // With a non-empty list, size <= 1 means exactly one item. One item without a
            // knowledge card is shown as plain, non-clickable text. Every other case registers a
            // listener.
            if (knowledgeList.size <= 1 && !knowledgeList[0].hasKnowledgeCard) {
                findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view)?.isClickable = false
                findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view).setData(list)
            } else {
                findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view).setData(list, 0,
                    object : KnowledgeDisplayView.ItemClickListener {
                        override fun onItemClick(pos: Int) {
                            // A click opens KnowledgeCardActivity only for items that have a card.
                            // Clicking an item without one does nothing.
                            if (knowledgeList[pos].hasKnowledgeCard) {
                                val props = mutableMapOf<String, String>()
                                props[FridayConstants.FridayEventProps.taskId] = knowledgeList[pos].uid.orEmpty()
                                // Started with the application context, not this view's
                                // context.
                                KnowledgeCardActivity.start(InitContentProvider.getAppContext(), knowledgeList[pos])
                            }
                        }
                    })
            }
        }
    }

    fun showWrongReasonGroup(show: Boolean) {
        findViewById<LinearLayout>(R.id.wrong_reason_group).visibility = if (show) { View.VISIBLE } else { View.GONE }
    }

    /**
     * The same listener goes on the placeholder and on the selector, so it fires from whichever of
     * the two errorReason has made visible.
     */
    fun setOnInputErrorReasonClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.empty_wrong_reason).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.wrong_reason_selector_layout).setOnClickListener(listener)
    }

    /**
     * Adds question_title_margin to the requested bottom padding on every call. For example, with
     * a 20px margin, setPadding(0, 0, 0, 10) produces a 30px bottom. Passing the current
     * paddingBottom back in therefore grows it by the margin each time.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom + resources.getDimensionPixelSize(R.dimen.question_title_margin))
    }

    /**
     * Exhibited content uses the primary text colour at 16sp. The not-exhibited placeholders use
     * gray_af at 18.67sp. Both the answer and the explanation views get the same style.
     */
    private fun updateTextStyle(exhibit: Boolean) {
        val color: Int
        val size: Float
        if (exhibit) {
            color = resources.getColor(R.color.textPrimary)
            size = 16F
        } else {
            color = resources.getColor(R.color.gray_af)
            size = 18.67F
        }

        findViewById<HtmlTextRenderView>(R.id.answer_display_view).setTextColor(color)
        findViewById<HtmlTextRenderView>(R.id.answer_display_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        findViewById<HtmlTextRenderView>(R.id.explain_display_view).setTextColor(color)
        findViewById<HtmlTextRenderView>(R.id.explain_display_view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * Builds a full-width, left-aligned 20sp HTML view for one redo answer, converting any LaTeX
     * into images first.
     */
    private fun createAnswerView(redoAnswer: String): View {
        val answerView = HtmlTextRenderView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            gravity = Gravity.LEFT
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (redoAnswer.isEmpty()) {
                setText(R.string.not_answered)
                setTextColor(resources.getColor(R.color.textPrimary))
            } else {
                setHtmlText(StringUtils.convertLatexToImages(redoAnswer))
                setTextColor(resources.getColor(R.color.textPrimary))
            }
        }
        // After the apply block, an empty answer is recoloured red_fb and given the not_answered
        // text again. So unanswered entries end up in red, not in the primary colour set inside
        // apply.
        if (redoAnswer.isEmpty()) {
            answerView.setTextColor(resources.getColor(R.color.red_fb))
            answerView.text = resources.getString(R.string.not_answered)
        }
        return answerView
    }

    /**
     * Builds a horizontal row: a fixed-width number column holding the count followed by "、", then
     * the answer view from createAnswerView. Rows are separated by answer_contrast_item_margin
     * below each one.
     */
    private fun createRedoItemView(redoAnswer: String, count: Int): View {
        val itemLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val itemView = LinearLayout(context)
        itemView.orientation = LinearLayout.HORIZONTAL
        val countView = TextView(context)
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        countView.gravity = Gravity.LEFT
        countView.includeFontPadding = false
        countView.layoutParams = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.answer_contrast_id_view_width),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        countView.text = "$count、"
        countView.setTextColor(resources.getColor(R.color.textPrimary))
        itemView.addView(countView)

        itemView.addView(createAnswerView(redoAnswer))
        itemLayoutParams.apply {
            bottomMargin = resources.getDimensionPixelSize(R.dimen.answer_contrast_item_margin)
        }
        itemView.layoutParams = itemLayoutParams
        return itemView
    }

    /**
     * The query section is shown only for a non-null question with isCommented set. Any other
     * input hides the whole section.
     */
    fun updateQueryLayout(questionVO: QuestionVO?, callback: () -> Unit) {
        if (questionVO != null && questionVO.isCommented) {
            findViewById<LinearLayout>(R.id.llQueryLayout).visibility = VISIBLE
            findViewById<TextView>(R.id.tvQueryContent).text = questionVO.myQuery
            findViewById<TextView>(R.id.tvQueryTime).text = questionVO.queryTime
            // A solved query shows the mark-unsolved label and the resolve icon. An unsolved one
            // shows the mark-solved label and hides the icon. Both states use the same background
            // but different colour state lists.
            if (questionVO.isSolved) {
                findViewById<TextView>(R.id.tvMarkSolved).setText(R.string.task_query_mark_unsolved)
                findViewById<TextView>(R.id.tvMarkSolved).setBackgroundResource(R.drawable.selector_button_commit_37_gray_bg)
                findViewById<TextView>(R.id.tvMarkSolved).setTextColor(
                    ResourcesCompat.getColorStateList(
                        resources,
                        R.color.text_primary_colors, null
                    )
                )
                findViewById<ImageView>(R.id.imgMarkResolve).visibility = VISIBLE
            } else {
                findViewById<TextView>(R.id.tvMarkSolved).setText(R.string.task_query_mark_solved)
                findViewById<TextView>(R.id.tvMarkSolved).setBackgroundResource(R.drawable.selector_button_commit_37_gray_bg)
                findViewById<TextView>(R.id.tvMarkSolved).setTextColor(
                    ResourcesCompat.getColorStateList(
                        resources,
                        R.color.text_primary_btn_color, null
                    )
                )
                findViewById<ImageView>(R.id.imgMarkResolve).visibility = GONE
            }
            findViewById<LinearLayout>(R.id.llTeacherPromote).visibility =
                if (questionVO.isPromotedByTeacher) VISIBLE else GONE
            findViewById<TextView>(R.id.tvQueryContent).text = questionVO.myQuery
            // The query time is written again only when it is non-null, so a null value does not
            // overwrite it a second time.
            questionVO.queryTime?.let {
                findViewById<TextView>(R.id.tvQueryTime).text = it
            }
            // The teacher feedback block shows the teacher's name in the label, the avatar rounded
            // to 37.33dp with a default-avatar fallback, and the remark and comment time. Without
            // feedback, the block is hidden.
            if (questionVO.isTeacherFeedBack) {
                findViewById<FrameLayout>(R.id.flTeacherMark).visibility = VISIBLE
                findViewById<TextView>(R.id.tvTeacherCommentLabel).text =
                    context.getString(R.string.task_query_teacher_comment, questionVO.teacherName)
                ImageLoader.displayUrlRounded(
                    questionVO.teacherAvatar, R.drawable.student_default_avatar,
                    DensityUtils.dp2px(context, 37.33f), findViewById<ImageView>(R.id.imgEmotionAvatar)
                )
                findViewById<TextView>(R.id.tvTeacherCommentContent).text = questionVO.teacherRemark
                findViewById<TextView>(R.id.tvPromoteTime).text = questionVO.teacherCommentTime
            } else {
                findViewById<FrameLayout>(R.id.flTeacherMark).visibility = GONE
            }
            // The listener is replaced on every call, so only the latest callback runs when the
            // button is pressed.
            findViewById<TextView>(R.id.tvMarkSolved).setOnClickListener {
                callback()
            }
        } else {
            findViewById<LinearLayout>(R.id.llQueryLayout).visibility = GONE
        }
    }

    /**
     * Hides the query section without touching its content, which updateQueryLayout overwrites the
     * next time it shows the section.
     */
    fun hideQueryLayout() {
        findViewById<LinearLayout>(R.id.llQueryLayout).visibility = GONE
    }

}
