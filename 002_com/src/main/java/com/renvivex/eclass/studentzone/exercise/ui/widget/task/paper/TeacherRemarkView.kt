/*
 * Fills a teacher-remark card from a TeacherRemark, choosing between an emoji-plus-text layout and
 * a full-width text layout. setData first makes the card visible, then sets the emoji icon and
 * caption. Last, it picks which remark text view to show, based on whether the remark text and the
 * emoji URL are blank. If both are blank, the whole card is hidden.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import kotlinx.android.synthetic.main.task_paper_report_teacher_remark_view.view.*

class TeacherRemarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0):
        LinearLayout(context, attrs, defStyleAttrs) {

    init {
        inflate(context, R.layout.task_paper_report_teacher_remark_view, this)
    }

    fun setData(remark: TeacherRemark){
        // Visibility is reset first so a card hidden by an earlier call can reappear when it is
        // rebound with content.
        visibility = View.VISIBLE
        // With no emoji URL, the bundled comment icon is set directly. Otherwise the loader gets
        // the URL and that same icon as its resource argument.
        if(remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()){
            imgTeacherEmoji.setImageResource(R.drawable.ic_comment)
        }else {
            val image = remark.teacherEmotionComment?.emotionUrl
            val icon = R.drawable.ic_comment
            val view = imgTeacherEmoji
            ImageLoader.displayUrlOrResourceFit(image, icon, view)
        }
        tvTeacherEmoji.text = remark.teacherEmotionComment?.content?:""
        if (remark.remark.isBlank()){
            // INVISIBLE keeps the text views' space in the layout, unlike GONE.
            teacher_remark_content.visibility = View.INVISIBLE
            tvRemarkFullScreen.visibility = View.INVISIBLE
            if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()){
            // Both parts are empty here; for example, a remark of only spaces and no URL collapses
            // the whole card.
            visibility = View.GONE
            }
        }else{
            if (remark.teacherEmotionComment?.emotionUrl.isNullOrBlank()){
                llShowImgLayout.visibility = View.INVISIBLE
                tvRemarkFullScreen.text = remark.remark
                // This copies the card's own visibility, which is VISIBLE here because it was set
                // at the start of setData.
                tvRemarkFullScreen.visibility = visibility
                // Cleared so text from an earlier bind that had an emoji does not stay in the
                // hidden view.
                teacher_remark_content.text = ""
            }else{
                llShowImgLayout.visibility = VISIBLE
                teacher_remark_content.text = remark.remark
                teacher_remark_content.visibility = View.VISIBLE
                tvRemarkFullScreen.visibility = View.GONE
            }
        }
    }

}
