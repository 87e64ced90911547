/*
 * A fill-in-the-blank answer cell that shows either a typed text answer or an image attachment in
 * the same slot. setContent decides which one: a string that Gson parses into an AudioUploadModel
 * switches the cell to image mode and drives the ImageAttachmentButton's upload state, and any
 * other string is shown as plain text. The "more" button opens a camera/drawboard popup when the
 * text is empty, and otherwise clears the answer. User actions flow out through
 * IOperationListener. The shared fields uploadImagePath and displayId record whether an image is
 * shown and which task it belongs to.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.ui.activity.ExerciseSubjectedResDisplayActivity
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.task.BlankAttachmentPopWindow

class FillInBlankView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attributeSet, defStyleAttr), ISelectorItemView, ImageAttachmentButton.OnDeleteAction, View.OnClickListener, AttachmentReUploadListener {
    /**
     * Non-null only while an image is shown; onSizeChanged reads it to drop the input background
     * in image mode.
     */
    private var uploadImagePath: String? = null
    private val gson: Gson = GsonBuilder().create()

    var operationListener: IOperationListener? = null
    /**
     * Task id of the attachment shown now. setContent compares against it to skip reloading the
     * same picture, and onClick passes it to onEdit.
     */
    var displayId: String? = null

    /**
     * When false, the question badge stays grey whatever text is entered.
     */
    var enableBgChange: Boolean = true

    var inputView: TextView? = null

    /**
     * Selection is not tracked by this view, so it always reports unselected and ignores
     * setItemSelected.
     */
    override fun isItemSelected(): Boolean {
        return false
    }

    override fun setItemSelected(selected: Boolean) {

    }

    /**
     * setContent's text branch also consults this, so the button stays hidden after switching back
     * from image mode.
     */
    var supportImage: Boolean = true
        set(enable) {
            field = enable
            this.findViewById<ImageView>(R.id.moreActionButton).visibility = if (enable) View.VISIBLE else View.GONE
        }

    /**
     * Pushed into the image button and sent as the work-type property of every analytics event
     * here.
     */
    var workType: String = FridayConstants.FridayProsValue.TYPE_NORMAL_EXAM
        set(value) {
            field = value
            findViewById<ImageAttachmentButton>(R.id.imageUploadView).setWorkType(field)
        }

    init {
        orientation = LinearLayout.HORIZONTAL

        // Inflating into this view makes every findViewById below resolve the layout's children,
        // so it must come first.
        View.inflate(context, R.layout.fill_in_blank_view, this)

        inputView = findViewById(R.id.question_content)
        setBackgroundResource(R.drawable.bg_single_line_edit_text)
        minimumHeight = context.resources.getDimensionPixelSize(R.dimen.input_single_line_height)

        // The view listens to its own image button for delete, image click and re-upload, and
        // forwards each to operationListener.
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).onDeleteActionListener = this
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).setImageClickListener(this)
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).reUploadListener = this

        findViewById<TextView>(R.id.question_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (enableBgChange) {
                    // The badge test uses isNullOrBlank but the icon test below uses
                    // isNullOrEmpty. So text of only spaces keeps a grey badge while the button
                    // already shows the delete icon.
                    if (s.isNullOrBlank()) {
                        findViewById<TextView>(R.id.question_id_view).setTextColor(context.resources.getColor(R.color.black_61))
                        findViewById<TextView>(R.id.question_id_view).setBackgroundResource(R.drawable.bg_round_text)
                    } else {
                        findViewById<TextView>(R.id.question_id_view).setTextColor(Color.WHITE)
                        findViewById<TextView>(R.id.question_id_view).setBackgroundResource(R.drawable.bg_high_light_round_text)
                    }
                } else {
                    findViewById<TextView>(R.id.question_id_view).setTextColor(context.resources.getColor(R.color.black_61))
                    findViewById<TextView>(R.id.question_id_view).setBackgroundResource(R.drawable.bg_round_text)
                }

                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.moreActionButton).setImageResource(R.drawable.ic_more_selector_32)
                } else {
                    findViewById<ImageView>(R.id.moreActionButton).setImageResource(R.drawable.ic_audio_delete_selector_32)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<ImageView>(R.id.moreActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                FridayUtil.onEvent("pad_gap_filling_more_click", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
                // With empty text the button offers camera or drawboard. With text it clears the
                // answer: setContent("") makes Gson return null, the property access then throws,
                // and the catch branch restores an empty text field.
                if (inputView?.text.isNullOrEmpty()) {
                    val popWindow = BlankAttachmentPopWindow(context)
                    popWindow.setClickAction({
                        FridayUtil.onEvent("pad_gap_filling_take_picture_click", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
                        operationListener?.openCamera()
                    }) {
                        FridayUtil.onEvent("pad_gap_filling_writing_click", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
                        operationListener?.openDrawboard()
                    }
                    popWindow.showAsDropDown(view, 0, 0, Gravity.BOTTOM)
                } else {
                    operationListener?.onResultChanged("")
                    setContent("")
                }
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (uploadImagePath.isNullOrEmpty()) {
            // Switches to the multi-line background once the height passes 1.2 single-line
            // heights. For example, with a 48 px line the threshold is 57.6, so a 58 px height
            // goes multi-line.
            if (h > this.resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
                setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            } else {
                setBackgroundResource(R.drawable.bg_single_line_edit_text)
            }
        } else {
            // Resource 0 clears the background so the image is drawn without the input frame.
            setBackgroundResource(0)
        }
    }

    fun setQuestionId(id: Int) {
        findViewById<TextView>(R.id.question_id_view).text = id.toString()
    }

    fun getIndex(): Int {
        // Turns the 1-based badge number into a 0-based index, so "3" gives 2. It throws if the
        // badge does not hold an integer, for instance before setQuestionId is called.
        return findViewById<TextView>(R.id.question_id_view).text.toString().toInt() - 1
    }

    fun setContent(content: String) {
        try {
            val audioModel = gson.fromJson(content, AudioUploadModel::class.java)
            // Must be computed before displayId is overwritten on the next line.
            val isChange = displayId != audioModel.mTaskId
            displayId = audioModel.mTaskId
            tag = audioModel.mTaskId
            // The local file is preferred. An empty localPath falls back to the remote mFilePath.
            uploadImagePath = if (audioModel.localPath.isEmpty()) audioModel.mFilePath else audioModel.localPath
            findViewById<ImageAttachmentButton>(R.id.imageUploadView).setClientTaskId(audioModel.mTaskId)
            findViewById<ImageAttachmentButton>(R.id.imageUploadView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.question_content).visibility = View.GONE
            findViewById<ImageView>(R.id.moreActionButton).visibility = View.GONE

            // Upload status: 0 not uploaded, 1 uploading, 2 succeeded, 3 failed
            when (audioModel.uploadStatus) {
                1 -> findViewById<ImageAttachmentButton>(R.id.imageUploadView).onUploadProgress(audioModel.process)
                // A pending item starts uploading only when a local file exists to send.
                0 -> if (audioModel.localPath.isNotEmpty()) {
                    findViewById<ImageAttachmentButton>(R.id.imageUploadView).startUpload(audioModel.localPath)
                }
                2 -> {
                    // The picture is reloaded only for a new task id, so repeated success updates
                    // for the same attachment don't redraw it.
                    if (isChange) {
                        findViewById<ImageAttachmentButton>(R.id.imageUploadView).showPicture(uploadImagePath)
                    }
                    FridayUtil.onEvent("pad_gap_filling_picture_upload_success", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
                    findViewById<ImageAttachmentButton>(R.id.imageUploadView).onUploadSuccess(true)
                }
                3 -> {
                    // A failed upload has no remote copy, so the local file is shown.
                    findViewById<ImageAttachmentButton>(R.id.imageUploadView).showPicture(audioModel.localPath)
                    findViewById<ImageAttachmentButton>(R.id.imageUploadView).onUploadFailed()
                }
                else -> {
                }
            }
            findViewById<TextView>(R.id.question_id_view).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.question_id_view).setBackgroundResource(R.drawable.bg_high_light_round_text)
            // Image mode disables the view and text mode re-enables it, so enabled state tracks
            // which mode is shown.
            isEnabled = false
        } catch (e: Exception) {
            uploadImagePath = null
            findViewById<ImageAttachmentButton>(R.id.imageUploadView).visibility = View.GONE
            findViewById<TextView>(R.id.question_content).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.moreActionButton).visibility = if (supportImage) View.VISIBLE else View.GONE
            inputView?.text = content
            isEnabled = true
        }
    }

    /**
     * Shows an already uploaded image straight from a path, with no JSON model. displayId and
     * isEnabled are not touched, and tapping the image opens the display activity instead of
     * calling onEdit.
     */
    fun setPath(path: String) {
        uploadImagePath = path
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.question_content).visibility = View.GONE
        findViewById<ImageView>(R.id.moreActionButton).visibility = View.GONE
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).setDisplayImage(path)
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).setImageClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ExerciseSubjectedResDisplayActivity.startMe(context, path)
            }
        })
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).onUploadSuccess(true)
    }

    fun setHint(hint: String) {
        inputView?.hint = hint
    }

    fun showAsCorrect(isCorrect: Boolean) {
        findViewById<ImageAttachmentButton>(R.id.imageUploadView).showAsCorrect(isCorrect)
    }

    /**
     * setContent("") resets the cell to an empty text field. The fields are then cleared and the
     * listener gets an empty result.
     */
    override fun onImageBtnDelete(imageView: ImageAttachmentButton) {
        FridayUtil.onEvent("pad_gap_filling_picture_delete", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
        setContent("")
        displayId = null
        uploadImagePath = null
        operationListener?.onResultChanged("")
    }

    /**
     * The margin is given in dp and converted to pixels before it is applied to the input's layout
     * params.
     */
    fun setHintMarginRight(maringRight: Int) {
        inputView?.let {
            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.rightMargin = DensityUtils.dip2px(context, maringRight)
            it.layoutParams = layoutParams
        }
    }

    fun hideActionButton() {
        findViewById<ImageView>(R.id.moreActionButton).visibility = View.GONE
    }

    fun setAnswerStatus(isCorrect: Boolean) {
        // INVISIBLE keeps the badge's space, so the status icon takes its place without shifting
        // the layout; hideAnswerStatus reverses both changes.
        findViewById<TextView>(R.id.question_id_view).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.imAnswerStatus).background = if (isCorrect) ContextCompat.getDrawable(context, R.drawable.ic_option_correct) else ContextCompat.getDrawable(context, R.drawable.ic_option_error)
        findViewById<ImageView>(R.id.imAnswerStatus).visibility = View.VISIBLE
    }

    fun hideAnswerStatus() {
        findViewById<TextView>(R.id.question_id_view).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imAnswerStatus).visibility = View.GONE
    }

    /**
     * Passes the image button's re-upload request straight to the listener with its task id.
     */
    override fun reUpload(taskId: String) {
        operationListener?.onReUpload(taskId)
    }

    /**
     * Handles taps on the attached image. Nothing is forwarded until setContent has set displayId.
     */
    override fun onClick(v: View?) {
        FridayUtil.onEvent("pad_gap_filling_picture_click", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
        displayId?.let {
            operationListener?.onEdit(it)
        }
    }

    /**
     * Callbacks the host implements: opening capture tools, re-uploading or editing an attachment
     * by task id, and receiving the new answer string, which is "" after a clear or delete.
     */
    interface IOperationListener {
        fun openDrawboard()
        fun openCamera()
        fun onReUpload(taskId: String)
        fun onEdit(taskId: String)
        fun onResultChanged(result: String)
    }
}
