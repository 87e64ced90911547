/*
 * Draws a framed option row for a question: an option label, HTML content, a selected marker and a
 * hover cover, all taken from one inflated layout. Selection and hover come from outside through
 * ISelectorItemView and IHoverDetectAble. setItemSelected switches the background and text colors,
 * and onHoverOn and onHoverOff show or hide the cover. The pair of backgrounds depends on the
 * measured height: onSizeChanged picks single-line or multi-line drawables and applies the one
 * that matches isItemSelected, so a selection made before layout is kept.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.HtmlTextRenderView
import com.renvivex.eclass.studentzone.ui.widget.selector.IHoverDetectAble
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView

class QuestionSelectItemView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), ISelectorItemView, IHoverDetectAble {

    private var isItemSelected = false
    /**
     * Until the first onSizeChanged, both fields hold the same drawable, so selecting only changes
     * the text colors and the marker.
     */
    private var normalResource = R.drawable.bg_single_line_edit_text
    private var selectedResource = R.drawable.bg_single_line_edit_text
    /**
     * Set in onSizeChanged when the row is taller than a single line; onHoverOn reads it to pick
     * the cover shape.
     */
    private var isMultiple = false

    init {
        View.inflate(context, R.layout.question_select_item_view, this)
        setBackgroundResource(R.drawable.bg_single_line_edit_text)
    }

    /**
     * This takes a String, so it sets the option label text and does not change the view's integer
     * id.
     */
    fun setId(option: String) {
        findViewById<TextView>(R.id.question_id_view).text = option
    }

    fun setText(text: String) {
        findViewById<HtmlTextRenderView>(R.id.question_content).setHtmlText(text)
    }

    /**
     * Returns whatever label text setId last put in the view.
     */
    fun getItemOption() : String {
        return findViewById<TextView>(R.id.question_id_view).text.toString()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A row counts as multi-line above 1.2 times the single-line input height; for example, a
        // 50 px single-line height means any height over 60 px.
        if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
            isMultiple = true
            normalResource = R.drawable.bg_multi_line_edit_text
            selectedResource = R.drawable.bg_high_line_multi_line_edit_text
            setBackgroundResource(if (isItemSelected) selectedResource else normalResource)
        } else {
            normalResource = R.drawable.bg_single_line_edit_text
            selectedResource = R.drawable.bg_single_line_highlight_edit_text
            setBackgroundResource(if (isItemSelected) selectedResource else normalResource)
        }
    }


    override fun setItemSelected(selected: Boolean) {
        if (selected) {
            setBackgroundResource(selectedResource)
            findViewById<TextView>(R.id.question_id_view).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<HtmlTextRenderView>(R.id.question_content).setTextColor(ContextCompat.getColor(context, R.color.white))
            findViewById<View>(R.id.selected_view).visibility = View.VISIBLE
        } else {
            setBackgroundResource(normalResource)
            findViewById<TextView>(R.id.question_id_view).setTextColor(ContextCompat.getColor(context, R.color.black_61))
            findViewById<HtmlTextRenderView>(R.id.question_content).setTextColor(ContextCompat.getColor(context, R.color.black_61))
            findViewById<View>(R.id.selected_view).visibility = View.GONE
        }
        // Recorded last, so that a later onSizeChanged picks the background that matches this
        // state.
        isItemSelected = selected
    }

    override fun onHoverOff() {
        findViewById<View>(R.id.viewHoverFlag).visibility = View.GONE
    }

    /**
     * The cover's shape follows the row's height class, and the same viewHoverFlag view is reused
     * for both shapes.
     */
    override fun onHoverOn() {
        if (isMultiple) {
            findViewById<View>(R.id.viewHoverFlag).setBackgroundResource(R.drawable.bg_multi_line_cover)
        } else {
            findViewById<View>(R.id.viewHoverFlag).setBackgroundResource(R.drawable.bg_single_line_cover)
        }
        findViewById<View>(R.id.viewHoverFlag).visibility = View.VISIBLE
    }

    override fun isItemSelected() = isItemSelected
}
