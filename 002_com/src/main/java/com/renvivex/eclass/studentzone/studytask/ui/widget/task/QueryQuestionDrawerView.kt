/*
 * A side-drawer panel that inflates its own layout and shows one QuestionVO: the student's query
 * text and time, whether it is marked solved, whether a teacher promoted it, and the teacher's
 * reply if there is one. The host must call setDrawerLayout before showQuestion, because
 * showQuestion does nothing without a drawer layout. setData fills the views without opening
 * anything. Taps on the mark-solved text go to the MarkSolvedListener given by setListener. The
 * view never changes the solved state itself, so the host must call setData again to refresh the
 * header.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.QuestionVO

class QueryQuestionDrawerView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
    /**
     * Looked up once in setupViews so setData can draw the teacher's avatar into the same view.
     */
    private var avatarView:ImageView? = null
    private var drawerLayout:DrawerLayout? = null
    private var listener: MarkSolvedListener? = null
    init {
        // The layout is attached to this view before setupViews runs, so its findViewById lookups
        // can find the children.
        LayoutInflater.from(context).inflate(R.layout.layout_query_question_drawer,this,true)
        setupViews()
    }

    private fun setupViews() {
        // Until setListener is called, taps on this text are ignored.
        findViewById<TextView>(R.id.tvMarkSolved).setOnClickListener {
            listener?.onMarkSolved()
        }
        avatarView = findViewById<ImageView>(R.id.imgEmotionAvatar)
        if (null != avatarView) {
            ImageLoader.displayUrlRounded(
                "",
                R.drawable.student_default_avatar,
                DensityUtils.dp2px(context, 37.33f),
                avatarView!!
            )
        }
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    fun setListener(listener: MarkSolvedListener) {
        this.listener = listener
    }
    fun showQuestion(vo:QuestionVO?) {
       // Opens the end-side drawer and then fills it; with no drawer layout set, neither step
       // runs.
       drawerLayout?.apply {
           openDrawer(Gravity.END)
           setData(vo)
       }
    }
    fun setData(vo:QuestionVO?) {
        vo?.apply {
            //header
            if (isSolved) {
                findViewById<TextView>(R.id.tvMarkSolved).setTextColor(ResourcesCompat.getColor(resources, R.color.textPrimary, null))
                findViewById<TextView>(R.id.tvMarkSolved).text = resources.getString(R.string.task_query_mark_unsolved)
                findViewById<ImageView>(R.id.imgMarkResolve).visibility = View.VISIBLE
            } else{
                findViewById<TextView>(R.id.tvMarkSolved).setTextColor(ResourcesCompat.getColor(resources, R.color.primary, null))
                findViewById<TextView>(R.id.tvMarkSolved).text = resources.getString(R.string.task_query_mark_solved)
                findViewById<ImageView>(R.id.imgMarkResolve).visibility = View.INVISIBLE
            }
            if (isPromotedByTeacher) {
                findViewById<LinearLayout>(R.id.llTeacherPromote).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llTeacherPromote).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvQueryContent).text = myQuery
            val queryTime = this.queryTime
            // A null time leaves the view's current text, which may still belong to a previously
            // shown question.
            queryTime?.let {
                findViewById<TextView>(R.id.tvQueryTime).text = it
            }

            if (isTeacherFeedBack) {
                //老师回复的问题
                findViewById<FrameLayout>(R.id.flTeacherMark).visibility = View.VISIBLE
                // The teacher name is formatted into the task_query_teacher_comment string
                // resource.
                val label = context.getString(R.string.task_query_teacher_comment,teacherName)
                findViewById<TextView>(R.id.tvTeacherCommentLabel).text = label
                var avatar = teacherAvatar
                var dp2px = DensityUtils.dp2px(context,37.33f)
                // Draws the teacher avatar rounded at 37.33 dp, converted to pixels, into the view
                // found in setupViews.
                ImageLoader.displayUrlRounded(avatar,R.drawable.student_default_avatar,dp2px,avatarView!!)
                findViewById<TextView>(R.id.tvTeacherCommentContent).text = teacherRemark
                val commentTime = teacherCommentTime
               findViewById<TextView>(R.id.tvPromoteTime).text = commentTime
            } else{
                // GONE rather than INVISIBLE, so the reply block takes no space.
                findViewById<FrameLayout>(R.id.flTeacherMark).visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the host to react to taps on the mark-solved text.
     */
    interface MarkSolvedListener{
        fun onMarkSolved()
    }
}
