/*
 * Shows the details of one query in a panel that slides in from the end edge of a host
 * `DrawerLayout`. The host must call `setDrawerLayout` before `openDrawer` or `closeDrawer` do
 * anything. `openDrawer` then opens the panel and fills it from a `QuestionVO` through `setData`.
 * Taps on the mark-solved text go to the registered `MarkSolvedListener`, which decides what
 * marking means.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.vo.task.QuestionVO
import kotlinx.android.synthetic.main.layout_query_question_drawer.view.*

class QueryQuestionDrawerView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attributeSet, defStyle) {

    // Callback for the mark-solved text; it is called for both marking and unmarking, because the
    // same text view toggles its label.
    interface MarkSolvedListener {
        fun markSolved()
    }

    private var imgTeacherAvatar: ImageView? = null
    private var listener: MarkSolvedListener? = null
    private var drawerLayout: DrawerLayout? = null

    init {
        // Attaches the inflated layout to this view, so the synthetic view references used in
        // `initView` and `setData` resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_query_question_drawer, this, true)
        initView()
    }

    private fun initView() {
        tvMarkSolved.setOnClickListener {
            listener?.markSolved()
        }
        imgTeacherAvatar = findViewById(R.id.imgTeacherAvatar)
        imgTeacherAvatar?.run {
            // The avatar is first loaded with the default avatar drawable as fallback, at a
            // 37.33dp size, the same size `setData` uses.
            ImageLoader.displayCenterAndRoundImg("", R.drawable.student_default_avatar, DensityUtils.dip2px(context, 37.33f), this)
        }
    }

    fun setDrawerLayout(drawer: DrawerLayout?) {
        this.drawerLayout = drawer
    }

    fun setListener(listener: MarkSolvedListener) {
        this.listener = listener
    }

    fun openDrawer(curQueryVO: QuestionVO?) {
        // If no drawer layout has been set, nothing opens and the data is not applied.
        drawerLayout?.let {
            it.openDrawer(GravityCompat.END)
            setData(curQueryVO)
        }
    }

    fun closeDrawer() {
        drawerLayout?.let {
            it.closeDrawer(Gravity.END)
        }
    }

    // A null question leaves every field showing whatever the previous question set.
    fun setData(curQueryVO: QuestionVO?) {

        curQueryVO?.run {
            // For a solved question, the text offers to mark it unsolved and the resolved image
            // appears; otherwise the image is made `INVISIBLE`, so it keeps its space and the
            // layout does not shift.
            if (this.isSolved()) {
                tvMarkSolved.setTextColor(ResourcesCompat.getColor(resources, R.color.textPrimary, null))
                tvMarkSolved.text = resources.getString(R.string.task_query_mark_unsolved)
                imgMarkResolve.visibility = View.VISIBLE
            } else {
                tvMarkSolved.setTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
                tvMarkSolved.text = resources.getString(R.string.task_query_mark_solved)
                imgMarkResolve.visibility = View.INVISIBLE
            }
            if (this.isPromotedByTeacher()) {
                llTeacherPromote.visibility = View.VISIBLE
            } else {
                llTeacherPromote.visibility = View.GONE
            }
            tvQueryContent.text = this.getMyQuery()
            // The time is only replaced when present, so a null time keeps the previous question's
            // time.
            this.getQueryTime()?.run {
                tvQueryTime.text = this
            }
            if (this.isTeacherFeedBack()) {
                flTeacherMark.visibility = View.VISIBLE
                tvTeacherCommentLabel.text = context.getString(R.string.task_query_teacher_comment, this.getTeacherName())
                // Relies on `initView` having found the avatar view; the `!!` throws if it is
                // missing from the layout.
                ImageLoader.displayCenterAndRoundImg(this.getTeacherAvatar(), R.drawable.student_default_avatar, DensityUtils.dip2px(context, 37.33f), imgTeacherAvatar!!)
                tvTeacherCommentContent.text = this.getTeacherRemark()
                tvPromoteTime.text = this.getTeacherCommentTime()
            } else {
                flTeacherMark.visibility = View.GONE
            }
        }
    }
}
