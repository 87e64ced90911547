/*
 * Shows one fill-in-the-blank answer slot in one of two modes: editable text with formula images,
 * or an uploaded image attachment. showContent picks the mode. It first tries to read its string
 * as a JSON AudioUploadModel; success puts the view in image mode and drives imageUploadView by
 * upload status, while any exception falls back to text mode, shown either as HTML or with
 * formulas drawn as ImageSpans. currentTaskId and filePath carry state between calls: the first
 * decides whether an uploaded image must be redrawn, the second picks the background in
 * onSizeChanged. More-button taps, image taps, deletes and re-uploads go to operationListener and
 * are logged with workType.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ExerciseSubjectedResDisplayActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.BlankAttachmentPopWindow
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.utils.FormulaUtils
import com.renvivex.eclass.studentzone.vo.fomula.FormulaBean
import kotlinx.android.synthetic.main.fill_in_blank_view.view.*

/**
 * 填空题控件
 */
class FillInBlankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    View.OnClickListener, ISelectorItemView, AttachmentReUploadListener, ImageAttachmentButton.OnDeleteAction {

    companion object

    // Callbacks to the host for actions this view cannot finish alone, such as taking a picture,
    // writing, clearing the answer, or re-uploading an attachment.
    interface IOperationListener {
        fun onTakePictureClick()
        fun onContentCleared(text: String)
        fun onWritingClick()
        fun onImageClick(path: String)
        fun onReUpload(taskId: String)
    }

    var taskId: String = ""
    var operationListener: IOperationListener? = null
    // The setter only toggles the more button; showContent reads the value again each time it
    // falls back to text mode, so that mode keeps following it.
    var supportImage: Boolean = true
        set(value) {
            field = value
            moreActionButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    // Used only to try parsing showContent's argument as an upload model; a parse failure is what
    // selects text mode.
    private val gson = GsonBuilder().create()
    private var filePath: String? = null

    // 根据此ID判断是否是同一个任务的内容，如果非同一任务的内容，则需要重新设置图片加载
    private var currentTaskId: String? = null
    // 是否保留点击后的作答内容区任务背景颜色不变：true为改变，反之不变
    var enableBgChange: Boolean = true
    // Sent as the workType property with every event this view tracks.
    var workType : String = FridayConstants.FridayProsValue.firstValue

    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.fill_in_blank_view, this)

        // Taps on the text field run whatever action was last passed to setClickAction; nothing
        // happens until one is set.
        question_content.setOnClickListener {
            clickAction?.invoke()
        }
        setBackgroundResource(R.drawable.bg_single_line_edit_text)
        minimumHeight = context.resources.getDimensionPixelSize(R.dimen.input_single_line_height)

        // 图片组件的回调监听
        imageUploadView.onDeleteActionListener = this
        // The view itself handles image taps (onClick), deletes (onDelete) and re-upload requests;
        // setPath later replaces the click handler.
        imageUploadView.imageClickListener = this
        imageUploadView.reUploadListener = this

        // 输入的内容改变时动态调整题号样式及更多按钮图标
        question_content.addTextChangedListener(object : TextWatcher {
            // Runs on every edit, including the delete and insert done by renderFormulas. A
            // non-blank answer highlights the number badge, unless enableBgChange is false. An
            // empty answer shows the more icon, and any text shows the delete icon.
            override fun afterTextChanged(s: Editable?) {
                if (enableBgChange) {
                    if (s.isNullOrBlank()) {
                        question_id_view.setTextColor(resources.getColor(R.color.black_61))
                        question_id_view.setBackgroundResource(R.drawable.bg_round_text)
                    } else {
                        question_id_view.setTextColor(Color.WHITE)
                        question_id_view.setBackgroundResource(R.drawable.bg_high_light_round_text)
                    }
                } else {
                    question_id_view.setTextColor(resources.getColor(R.color.black_61))
                    question_id_view.setBackgroundResource(R.drawable.bg_round_text)
                }
                if (s.isNullOrEmpty()) {
                    setMoreBtnLayout(true)
                } else {
                    setMoreBtnLayout(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        moreActionButton.setOnClickListener {
            FridayUtil.trackEventWithProp("pad_gap_filling_more_click",FridayConstants.FridayPropsKey.workType, workType)
            // The button means "more" while the field is empty and "delete" once it has text,
            // matching the icon set in afterTextChanged.
            if (inputView?.text.isNullOrEmpty()) {
                val popup = BlankAttachmentPopWindow(context)
                popup.setCallbacks(
                    {
                        FridayUtil.trackEventWithProp("pad_gap_filling_take_picture_click",FridayConstants.FridayPropsKey.workType, workType)
                        operationListener?.onTakePictureClick()
                    },
                    {
                        FridayUtil.trackEventWithProp("pad_gap_filling_writing_click",FridayConstants.FridayPropsKey.workType, workType)
                        operationListener?.onWritingClick()
                    }
                )
                popup.showAsDropDown(it, 0, 0, Gravity.BOTTOM)
            } else {
                // 输入框里内容不为空时才去做数据的切换
                operationListener?.onContentCleared("")
                showContent("")
            }
        }
    }

    // Turns the 1-based number set by setQuestionId into a 0-based index, e.g. "3" gives 2; text
    // that is not an integer makes toInt throw.
    fun getIndex(): Int {
        return question_id_view.text.toString().toInt() - 1
    }

    /**
     * 根据输入内容动态设置moreAction按钮布局
     * @param showMore true为展示更多图标，false为展示删除图标
     */
    private fun setMoreBtnLayout(showMore: Boolean) {
        if (showMore) {
            moreActionButton.setImageResource(R.drawable.ic_more_selector_32)
        } else {
            moreActionButton.setImageResource(R.drawable.ic_audio_delete_selector_32)
        }
    }

    // Holds a single action; each setClickAction call replaces the previous one.
    private var clickAction: (() -> Unit)? = null

    fun setClickAction(action: () -> Unit) {
        this.clickAction = action
    }

    // In text mode the background follows the height: with a single-line height of 48px the limit
    // is 57.6px, so a height of 60px gets the multi-line background. While an image path is set,
    // the background is removed.
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        if (filePath.isNullOrEmpty()) {
            if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
                setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            } else {
                setBackgroundResource(R.drawable.bg_single_line_edit_text)
            }
        } else {
            setBackgroundResource(0)
        }
    }

    fun setQuestionId(taskId: Int) {
        question_id_view.text = taskId.toString()
    }

    // All text rendering, hints and margins go through this reference, which starts as
    // question_content; reassigning it redirects them.
    var inputView: TextView? = question_content

    // Parsing decides the mode. An empty string makes Gson return null, and a non-JSON string
    // makes it throw, so in both cases the field access on the result throws and control passes to
    // the catch branch.
    fun showContent(content: String, enableHtml: Boolean = false, formulaList: List<BlankFormulaCache>? = null) {
        try {
            val uploadModel = gson.fromJson(content, AudioUploadModel::class.java)
            // Compared before currentTaskId is overwritten, so status 2 redraws the image only
            // when the model belongs to a different task than the last one shown.
            val notCurrentTask = currentTaskId != uploadModel.mTaskId
            currentTaskId = uploadModel.mTaskId
            tag = uploadModel.mTaskId
            // A non-empty localPath wins over mFilePath; filePath being non-null is what
            // onSizeChanged uses to drop the background.
            filePath = if (uploadModel.localPath.isEmpty()) {
                uploadModel.mFilePath
            } else {
                uploadModel.localPath
            }

            // normal image handler
            imageUploadView.clientTaskId = uploadModel.mTaskId
            imageUploadView.visibility = View.VISIBLE
            question_content.visibility = View.GONE
            setMoreBtnLayout(false)
            moreActionButton.visibility = View.GONE
            // Only statuses 0 to 3 have branches; any other value leaves imageUploadView as
            // already set, but the mode switch above still applies.
            when (uploadModel.uploadStatus) {
                0 -> {
                    if (uploadModel.localPath.isNotEmpty()) {
                        imageUploadView.loadImage(uploadModel.localPath)
                    }
                }
                1 -> {
                    imageUploadView.onUploadProgress(uploadModel.process)
                }
                2 -> {
                    if(notCurrentTask){
                        imageUploadView.showImage(filePath)
                    }
                    FridayUtil.trackEventWithProp("pad_gap_filling_picture_upload_success",FridayConstants.FridayPropsKey.workType, workType)
                    imageUploadView.showIdleState(true)
                }
                3 -> {
                    imageUploadView.showImage(uploadModel.localPath)
                    imageUploadView.showUploadFailed()
                }
            }
            question_id_view.setTextColor(Color.WHITE)
            question_id_view.setBackgroundResource(R.drawable.bg_high_light_round_text)
            // Image mode disables the view, and text mode re-enables it below.
            isEnabled = false
        } catch (ex: Exception) {
            filePath = null
            imageUploadView.visibility = View.GONE
            question_content.visibility = View.VISIBLE
            moreActionButton.visibility = if (supportImage) View.VISIBLE else View.GONE
            setMoreBtnLayout(true)
            // HTML content is shown read-only in questionTextView with the editable field hidden;
            // otherwise the field gets the content with its formulas rendered.
            if (enableHtml) {
                question_content.visibility = View.INVISIBLE
                questionTextView.visibility = View.VISIBLE
                inputView?.visibility = View.GONE
                questionTextView.setHtmlText(content)
            } else {
                // 设置每个填空题的图片（公式）化
                questionTextView.visibility = View.GONE
                inputView?.visibility = View.VISIBLE
                renderFormulas(content, formulaList)
            }
            isEnabled = true
        }
    }

    /**
     * 填空题公式的图片化，公式以Id形式包含在特征符中，需要将公式的Src解析为Bitmap后设置
     * @param content 填空题原始的内容（有公式Id及特征符包含）
     * @param formulaList 填空题的公式数据
     */
    private fun renderFormulas(content: String, formulaList: List<BlankFormulaCache>?) {
        // Formula tags in content are parsed into ids and character ranges, and each found
        // formula's base64 source becomes an ImageSpan over its range.
        inputView?.let {
            // Clears the field first so the insert below replaces the old text instead of adding
            // to it.
            it.editableText.delete(0, it.editableText.length)
            val formulas = FormulaUtils.parseFormulas(content)
            val formulasToDelete = mutableListOf<FormulaBean>()
            val questionSpannable = SpannableString(content)

            // 设置每个公式的图片
            formulas.forEach { formula ->
                val blankFormulaCache = if (taskId.isNotBlank())  StudentDBHelper.database?.blankFormulaDao()?.queryBlankFormulaByTaskAndQuestion(taskId, formula.formulaId)
                else formulaList?.find { it.formulaId == formula.formulaId }
                if (blankFormulaCache != null) {
                    setFormulaSpan(
                        questionSpannable,
                        FormulaUtils.decodeBase64Bitmap(blankFormulaCache.formulaSrc),
                        formula.start,
                        formula.end,
                        formula.formulaId
                    )
                }
                if (blankFormulaCache == null) {
                    formulasToDelete.add(formula)
                }
            }

            // 查询不到的公式视为无效公式，移除后重新渲染
            if (taskId.isBlank() && formulasToDelete.isNotEmpty()) {
                var noneInvalidFormulaContent = content
                formulasToDelete.forEach {
                    noneInvalidFormulaContent = noneInvalidFormulaContent.replace(
                        FormulaUtils.buildFormulaTag(it.formulaId),
                        ""
                    )
                }
                val spannable = SpannableString(noneInvalidFormulaContent)
                val formulaBeans = FormulaUtils.parseFormulas(noneInvalidFormulaContent)
                formulaBeans.forEach { formulaBean ->
                    val blankFormulaCache = formulaList?.find { it.formulaId == formulaBean.formulaId }
                    if (blankFormulaCache != null) {
                        setFormulaSpan(
                            spannable,
                            FormulaUtils.decodeBase64Bitmap(blankFormulaCache.formulaSrc),
                            formulaBean.start,
                            formulaBean.end,
                            formulaBean.formulaId
                        )
                    }
                }
                it.editableText.insert(0, spannable)
            } else {
                // Inserting fires afterTextChanged, which updates the badge and the more icon.
                it.editableText.insert(0, questionSpannable)
            }
        }
    }

    // formulaId is not used; the span covers start to end and does not grow when text is typed at
    // either edge.
    private fun setFormulaSpan(content: SpannableString, bitmap: Bitmap, start: Int, end: Int, formulaId: String) {
        content.setSpan(ImageSpan(context, bitmap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Shows a fixed image read-only. The click handler set in init is replaced, so taps open the
    // image in ExerciseSubjectedResDisplayActivity instead of reaching onClick.
    fun setPath(path: String) {
        this.filePath = path
        imageUploadView.visibility = View.VISIBLE
        question_content.visibility = View.GONE
        questionTextView.visibility = View.GONE
        moreActionButton.visibility = View.GONE
        imageUploadView.setDisplayImage(path)
        imageUploadView.imageClickListener = (View.OnClickListener {
            ExerciseSubjectedResDisplayActivity.start(context, path)
        })
        imageUploadView.showIdleState(true)
    }

    // Selection is not supported: the item always reports unselected and setItemSelected ignores
    // its argument.
    override fun isItemSelected(): Boolean {
        return false
    }

    override fun setItemSelected(selected: Boolean) {

    }

    fun setHint(hint: String) {
        inputView?.hint = hint
    }

    fun setUploadEnabled(enable: Boolean) {
        imageUploadView.setCorrectTextVisible(enable)
    }

    // The field's layout params must be MarginLayoutParams, or the cast throws; the margin is
    // converted from dp to pixels.
    fun setHintMarginRight(marginRightDp: Int) {
        inputView?.let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = DensityUtils.dp2px(context, marginRightDp.toFloat())
            it.layoutParams = lp
        }
    }

    fun hideMoreButton() {
        moreActionButton.visibility = View.GONE
    }

    // Replaces the number badge with a correct or error icon; hideAnswerStatus reverses this.
    fun setAnswerStatus(isCorrect: Boolean) {
        question_id_view.visibility = View.INVISIBLE
        imAnswerStatus.background = if (isCorrect) {
            ContextCompat.getDrawable(context, R.drawable.ic_option_correct)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_option_error)
        }
        imAnswerStatus.visibility = View.VISIBLE
    }

    fun hideAnswerStatus() {
        question_id_view.visibility = View.VISIBLE
        imAnswerStatus.visibility = View.GONE
    }

    // showContent("") returns the view to empty text mode. Clearing currentTaskId afterwards makes
    // the next uploaded model count as a new task, so status 2 draws its image again.
    override fun onDelete(imageView: ImageAttachmentButton) {
        FridayUtil.trackEventWithProp("pad_gap_filling_picture_delete",FridayConstants.FridayPropsKey.workType, workType)
        showContent("")
        currentTaskId = null
        filePath = null
        operationListener?.onContentCleared("")
    }

    override fun onAttachmentReUpload(taskId: String) {
        operationListener?.onReUpload(taskId)
    }

    // Reached through imageUploadView taps set up in init; the value passed to onImageClick is
    // currentTaskId, and nothing is sent while it is null.
    override fun onClick(v: View?) {
        FridayUtil.trackEventWithProp("pad_gap_filling_picture_click",FridayConstants.FridayPropsKey.workType, workType)
        currentTaskId?.let {
            operationListener?.onImageClick(it)
        }
    }
}
