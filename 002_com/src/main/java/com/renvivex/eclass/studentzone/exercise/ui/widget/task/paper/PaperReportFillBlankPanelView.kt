/*
 * Shows a student's fill-in-the-blank report in either a vertical scrolling layout or a horizontal
 * one, with a placeholder or the teacher's answers beside it. setPageData shows one layout, copies
 * the sorted options and the right and wrong index lists into fields, and refreshes that layout's
 * list. Both list adapters read those shared fields, so changing them without notifying the
 * adapter leaves rows stale. Each row shows the student's answer as text or as an uploaded image
 * and marks it wrong, right or uncorrected. The teacher-answer list is built lazily on first show,
 * given a new adapter on later calls, and removed when answers are hidden.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.Option

class PaperReportFillBlankPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private var horizontal: Boolean = false
    private var showTeacherAnswer: Boolean = false
    /**
     * Zero-based blank indexes, matched against an option id minus one: option id "3" matches
     * index 2.
     */
    private var rightIds: List<Int> = ArrayList()
    private var wrongIds: List<Int> = ArrayList()

    /**
     * Mutated in place rather than reassigned, because both adapters read this same list.
     */
    private var options = mutableListOf<Option>()

    /**
     * Converted from dp to pixels once, at construction. topSpacing separates student answer rows,
     * and bottomSpacing pads the teacher answer rows.
     */
    private val topSpacing = DensityUtils.dp2px(context, 21.33f)
    private val rightSpacing = DensityUtils.dp2px(context, 26.33f)
    private val leftSpacing = DensityUtils.dp2px(context, 53.33f)
    private val bottomSpacing = DensityUtils.dp2px(context, 10.67f)

    companion object {
        // An answer that starts with this marker is an uploaded image, and the text after the
        // marker is handed to setPath.
        private const val FILL_BLANK_UPLOAD_IMAGE_PREFIX = "[Image][FillCorrect]$"
    }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.task_paper_report_fill_blank_panel, this, true)
        // Must run after inflation, because it looks up the inflated RecyclerViews.
        setupRecyclerViews()
    }

    private fun setupRecyclerViews() {
        findViewById<RecyclerView>(R.id.recyclerViewAnswerV).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BlankReportAdapter()
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The first row gets no top gap and every later row gets topSpacing, while
                    // each row is inset on the left and right.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = topSpacing
                    }
                    outRect.left = leftSpacing
                    outRect.right = rightSpacing
                }
            })
        }
        // The list for the horizontal layout, set up the same way but with its own adapter
        // instance.
        findViewById<RecyclerView>(R.id.recyclerViewAnswerH).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BlankReportAdapter()
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = topSpacing
                    }
                    outRect.left = leftSpacing
                    outRect.right = rightSpacing
                }
            })
        }
    }

    fun setPageData(
        horizontal: Boolean,
        showTeacherAnswer: Boolean,
        reportVO: ExerciseReportDetailVO,
    ) {
        this.horizontal = horizontal
        this.showTeacherAnswer = showTeacherAnswer
        // Exactly one of the two layouts is visible after this.
        if (horizontal) {
            findViewById<ScrollView>(R.id.scrollVerticalAnswerLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).visibility = View.VISIBLE
        } else {
            findViewById<ScrollView>(R.id.scrollVerticalAnswerLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).visibility = View.GONE
        }
        options.clear()
        // Ids are parsed as Int so that "10" sorts after "9"; a non-numeric id throws
        // NumberFormatException here.
        options.addAll(reportVO.options.sortedBy { it.id.toInt() })
        rightIds = reportVO.right
        wrongIds = reportVO.wrong
        // Only the visible layout's adapter is notified.
        if (horizontal) {
            findViewById<RecyclerView>(R.id.recyclerViewAnswerH).adapter?.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewAnswerV).adapter?.notifyDataSetChanged()
        }

        // Each layout has its own placeholder and answer container, so the ids differ by
        // orientation.
        val tvNoReleaseAnswer =
            if (horizontal) findViewById<TextView>(R.id.tvNoReleaseAnswer1) else findViewById<TextView>(
                R.id.tvNoReleaseAnswer
            )
        val llPaperAnswer =
            if (horizontal) findViewById<FrameLayout>(R.id.llPaperAnswer1) else findViewById<FrameLayout>(
                R.id.llPaperAnswer
            )
        if (showTeacherAnswer) {
            tvNoReleaseAnswer.visibility = View.GONE
            llPaperAnswer.visibility = View.VISIBLE
            // An empty container means the teacher list has not been built yet, so it is created
            // and attached once.
            if (llPaperAnswer.childCount == 0) {
                val recyclerView = RecyclerView(context).apply {
                    overScrollMode = View.OVER_SCROLL_NEVER
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layoutManager = LinearLayoutManager(context)
                    adapter = TeacherBlankAdapter(reportVO.blankAnswer)
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            // The first row gets no top gap, and each later row is pushed down by
                            // bottomSpacing.
                            if (parent.getChildAdapterPosition(view) > 0) {
                                outRect.top = bottomSpacing
                            } else {
                                outRect.top = 0
                            }
                            if (parent.getChildAdapterPosition(view) == parent.childCount - 1) {
                                outRect.bottom = bottomSpacing
                            } else {
                                outRect.bottom = 0
                            }
                        }
                    })
                }
                llPaperAnswer.addView(recyclerView)
            } else {
                // On later calls the existing RecyclerView is kept and only receives a new adapter
                // with the current blank answers.
                val adapter = TeacherBlankAdapter(reportVO.blankAnswer)
                val recyclerView = llPaperAnswer.getChildAt(0)
                if (recyclerView is RecyclerView) {
                    recyclerView.adapter = adapter
                }
            }
        } else {
            tvNoReleaseAnswer.visibility = View.VISIBLE
            llPaperAnswer.visibility = View.GONE
            // Clearing the container makes the next call with answers shown rebuild the list from
            // scratch.
            llPaperAnswer.removeAllViews()
        }
    }

    inner class BlankReportAdapter : RecyclerView.Adapter<BlankReportViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlankReportViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_fill_blank_view, parent, false)
            return BlankReportViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: BlankReportViewHolder, position: Int) {
            val answer = options[position]
            // Every visual state is reset on each bind because holders are recycled between rows.
            holder.blankView.enableBgChange = false
            // Blanks are numbered from 1 by position in the sorted list.
            holder.blankView.setQuestionId(position + 1)
            val path = answer.option
            var isImageAnswer = false
            if (path.startsWith(FILL_BLANK_UPLOAD_IMAGE_PREFIX)) {
                isImageAnswer = true
                val id = path.substring(FILL_BLANK_UPLOAD_IMAGE_PREFIX.length)
                holder.blankView.setPath(id)
            } else {
                holder.blankView.showContent(answer.option, true)
            }
            holder.statusView.visibility = View.GONE
            holder.blankView.setUploadEnabled(true)
            holder.blankView.hideAnswerStatus()
            holder.blankView.hideMoreButton()
            // An empty or blank answer shows the "not filled in" hint instead.
            if (answer.option.isNullOrBlank()) {
                holder.blankView.setHint(context.getString(R.string.not_fill_in_yet))
            }
            // Wrong is checked before right, so an index that appears in both lists is shown as
            // wrong.
            if (wrongIds.contains(answer.id.toInt() - 1)) {
                holder.blankView.setAnswerStatus(false)
            } else if (rightIds.contains(answer.id.toInt() - 1)) {
                holder.blankView.setAnswerStatus(true)
            } else {
                // An answer that appears in neither list has not been marked yet: image answers
                // get upload turned off, and text answers show the status label.
                if (isImageAnswer) {
                    holder.blankView.setUploadEnabled(false)
                } else {
                    holder.statusView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Looks up the blank view and the status label of one student answer row.
     */
    inner class BlankReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val blankView: FillInBlankView = view.findViewById(R.id.fillBlankView)
        val statusView: TextView = view.findViewById(R.id.tvCorrectStatus)
    }

    /**
     * Holds the teacher's blank answers passed in at construction; setPageData swaps in a new
     * instance instead of changing this list.
     */
    inner class TeacherBlankAdapter(private val blankAnswer: List<Option>) :
        RecyclerView.Adapter<TeacherBlankAnswer>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = TeacherBlankAnswer(
            LayoutInflater.from(context)
                .inflate(R.layout.item_fill_bank_teacher_answer, parent, false)
        )

        override fun getItemCount() = blankAnswer.size

        override fun onBindViewHolder(holder: TeacherBlankAnswer, position: Int) {
            val option = blankAnswer[position]
            // Each teacher answer is rendered as HTML from the option's text.
            holder.renderView.setHtmlText(option.option.toString())
        }
    }

    inner class TeacherBlankAnswer(view: View) : RecyclerView.ViewHolder(view) {
        val renderView: HtmlTextRenderView = view.findViewById(R.id.tvOptionBody)
    }

}
