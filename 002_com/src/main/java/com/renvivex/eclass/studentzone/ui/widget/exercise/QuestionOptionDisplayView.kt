/*
 * Renders one answer option of an exercise as a horizontal row: an option label, then either HTML
 * text or an image preview, plus a selection marker. setText decides between text and image and
 * records the choice in showImage. onSizeChanged later reads showImage to choose no background, a
 * single-line frame or a multi-line frame. updateAsRightOrWrong, showAsCorrect and reset recolour
 * the label and content after an answer is judged, and the ISelectorItemView methods keep
 * isItemSelected in step with selected_view.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.activity.ExerciseSubjectedResDisplayActivity
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView

import kotlinx.android.synthetic.main.question_display_item_view.*

class QuestionOptionDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), ISelectorItemView {

    // Backing value for the ISelectorItemView accessors; only setItemSelected changes it.
    private var isItemSelected = false

    // Set by setText and read by onSizeChanged, so a switch between text and image changes the
    // background only at the next size change.
    private var showImage = false

    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.question_display_item_view, this)
        setBackgroundResource(R.drawable.bg_single_line_edit_text)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Image rows drop the frame; text rows taller than 1.2 single-line heights get the
        // multi-line frame. For example, with a 40 px single-line height the threshold is 48 px,
        // so h = 50 picks the multi-line background.
        if (showImage) {
            setBackgroundResource(0)
        } else if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
        } else {
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
        }
    }

    fun showOptionCircle(show: Boolean) {
        if (show) {
            question_id_view.setBackgroundResource(R.drawable.bg_round_text)
        } else {
            question_id_view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun setId(option: String) {
        question_id_view.text = option
    }

    // Marks the row with a correct or error icon on the label and recolours the content text.
    fun updateAsRightOrWrong(result: Boolean) {
        if (result) {
            question_content.setTextColor(resources.getColor(R.color.black_49))
            question_id_view.background = resources.getDrawable(R.drawable.ic_option_correct)
        } else {
            question_content.setTextColor(resources.getColor(R.color.red_fb))
            question_id_view.background = resources.getDrawable(R.drawable.ic_option_error)
        }
        // Clearing the label means getItemOption returns an empty string afterwards, and reset
        // does not bring the text back.
        question_id_view.text = ""
    }

    fun setText(text: String) {
        // Text starting with the image marker is shown as a display-only image that opens the full
        // picture on click; any other text goes through setHtmlText.
        if (text.startsWith("[Image][FillCorrect]\$")) {
            showImage = true
            // the image path follows the "[Image][FillCorrect]$" prefix
            val path = text.substring(21)
            imageUploadView.showAsDisplayMode()
            imageUploadView.showPicture(path)
            imageUploadView.visibility = View.VISIBLE
            question_content.visibility = View.GONE
            imageUploadView.onUploadSuccess(true)
            imageUploadView.setImageClickListener(View.OnClickListener {
                        ExerciseSubjectedResDisplayActivity.startMe(context, path)
                    })
        } else {
            showImage = false
            question_content.setHtmlText(text)
            imageUploadView.visibility = View.GONE
            question_content.visibility = View.VISIBLE
        }
    }

    fun showAsCorrect(correct: Boolean) {
        imageUploadView.showAsCorrect(correct)
    }

    fun getItemOption(): String {
        return question_id_view.text.toString()
    }

    // Restores the content colour and removes the label background and selection, but leaves the
    // label text and the image or text mode unchanged.
    fun reset() {
        question_content.setTextColor(resources.getColor(R.color.black_49))
        question_id_view.background = null
        setItemSelected(false)
    }

    override fun isItemSelected(): Boolean {
        return isItemSelected
    }

    override fun setItemSelected(selected: Boolean) {
        selected_view.visibility = if (selected) View.VISIBLE else View.GONE
        isItemSelected = selected
    }
}
