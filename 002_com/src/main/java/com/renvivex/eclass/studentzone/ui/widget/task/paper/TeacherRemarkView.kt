/*
 * Shows a teacher's remark on a paper report: an emoji image with its caption, and the remark text
 * in one of two text views, chosen by whether an emoji image URL exists. setData decides
 * everything from the TeacherRemark it is given. It first makes the view visible, then hides it
 * again when there is neither remark text nor an emoji URL.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark

class TeacherRemarkView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.task_paper_report_teacher_remark_view, this)
    }

    fun setData(remark: TeacherRemark) {
        visibility = View.VISIBLE
        // The ic_comment drawable is shown whenever there is no emotion comment or its URL is
        // blank, and it is also passed to the loader as the fallback for the remote image.
        if (remark.teacherEmotionComment != null) {
            if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                findViewById<ImageView>(R.id.imgTeacherEmoji).setImageResource(R.drawable.ic_comment)
            } else {
                ImageLoader.displayCenterOnlineImgWithoutPlaceHoder(remark.teacherEmotionComment?.emotionUrl,
                        R.drawable.ic_comment,
                        findViewById<ImageView>(R.id.imgTeacherEmoji))
            }
        } else {
            findViewById<ImageView>(R.id.imgTeacherEmoji).setImageResource(R.drawable.ic_comment)
        }
        // A missing emotion comment sets the caption to empty text, so no text from an earlier
        // call remains.
        findViewById<TextView>(R.id.tvTeacherEmoji).text = remark.teacherEmotionComment?.content ?: ""
        if (remark.remark.isBlank()) {
            // INVISIBLE rather than GONE keeps the space of both text views in the layout.
            findViewById<TextView>(R.id.teacher_remark_content).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvRemarkFullScreen).visibility = View.INVISIBLE
            // With no remark and no emoji URL there is nothing to show, so the whole view
            // collapses; with an emoji URL, only the emoji part stays.
            if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                visibility = View.GONE
            }
        } else {
            // Without an emoji URL the remark goes into tvRemarkFullScreen and the image row is
            // hidden; with one, the remark sits beside the image in teacher_remark_content.
            if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.llShowImgLayout).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvRemarkFullScreen).text = remark.remark
                // This copies the view's own visibility, which setData has already set to VISIBLE
                // on this path.
                findViewById<TextView>(R.id.tvRemarkFullScreen).visibility = visibility
                findViewById<TextView>(R.id.teacher_remark_content).text = ""
            } else {
                findViewById<LinearLayout>(R.id.llShowImgLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.teacher_remark_content).text = remark.remark
                findViewById<TextView>(R.id.teacher_remark_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvRemarkFullScreen).visibility = View.GONE
            }
        }

    }
}
