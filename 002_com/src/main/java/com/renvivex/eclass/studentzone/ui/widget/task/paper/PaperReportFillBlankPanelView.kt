/*
 * Shows a student's fill-in-the-blank answers in a paper report and, in review mode, the teacher's
 * reference answers beneath them. setPageData chooses between a full-screen layout and a vertical
 * scroll layout. It fills the shared dataList, rightList and wrongList, which both
 * BlankReportAdapter instances read at bind time, then refreshes only the list that is visible.
 * The teacher answer list is built on first review inside the chosen container and gets a fresh
 * adapter on later calls; leaving review mode empties that container. init runs initView before
 * any setPageData call, so the adapters that notifyDataSetChanged reaches are already installed.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.Option

/**
 * Inflates its own layout into itself and keeps one panel's answer state, which setPageData
 * overwrites on each call.
 */
class PaperReportFillBlankPanelView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    companion object {
        private const val TAG = "PaperReportFillBlankPanelView"
    }

    /**
     * Records the last mode passed to setPageData.
     */
    private var isFullScreen = false
    /**
     * Pixel sizes converted from dp once at construction and reused by the answer-list item
     * decorations.
     */
    private val marginTop = DensityUtils.dip2px(context, 21.33f)
    private val marginRight = DensityUtils.dip2px(context, 26.33f)
    private val marginLeft = DensityUtils.dip2px(context, 53.33f)

    /**
     * Shared by both BlankReportAdapter instances and read during binding, so setPageData must
     * replace these before it notifies an adapter.
     */
    private var rightList: List<Int> = mutableListOf()
    private var wrongList: List<Int> = mutableListOf()
    private var dataList: MutableList<Option> = mutableListOf()
    private var isReview = false
    /**
     * Vertical gap in pixels between teacher answer rows.
     */
    private val answerItemIop = DensityUtils.dip2px(context, 10.67f)

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.task_paper_report_fill_blank_panel, this, true)
        initView()
    }

    private fun initView() {

        // List shown in the vertical scroll layout.
        findViewById<RecyclerView>(R.id.recyclerViewAnswerV)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = BlankReportAdapter()
                    overScrollMode = View.OVER_SCROLL_NEVER
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                            // Only rows after the first get a top gap, so the gap falls between
                            // rows and never above the first one.
                            if (parent.getChildAdapterPosition(view) > 0) {
                                outRect.top = marginTop
                            }
                            outRect.left = marginLeft
                            outRect.right = marginRight
                        }
                    })
                }


        // List shown in the full-screen layout, set up the same way; both adapters read the same
        // dataList, so either list can present it.
        findViewById<RecyclerView>(R.id.recyclerViewAnswerH)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = BlankReportAdapter()
                    overScrollMode = View.OVER_SCROLL_NEVER
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                            if (parent.getChildAdapterPosition(view) > 0) {
                                outRect.top = marginTop
                            }
                            outRect.left = marginLeft
                            outRect.right = marginRight
                        }
                    })
                }
    }


    /**
     * Switches the visible layout, loads the report's options and correctness lists, and shows or
     * hides the teacher answers according to isReview.
     */
    fun setPageData(isFullScreen: Boolean, isReview: Boolean, reportVO: ExerciseReportDetailVO) {
        this.isFullScreen = isFullScreen
        this.isReview = isReview

        if (isFullScreen) {
            findViewById<ScrollView>(R.id.scrollVerticalAnswerLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).visibility = View.VISIBLE
        } else {
            findViewById<ScrollView>(R.id.scrollVerticalAnswerLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).visibility = View.GONE
        }


        dataList.clear()
        // Options are ordered by numeric id, so ids 3, 1, 2 display as 1, 2, 3, whatever order the
        // report supplies.
        dataList.addAll(reportVO.options.sortedBy { it.id.toInt() })
        rightList = reportVO.right
        wrongList = reportVO.wrong
        // Only the visible list is notified; the hidden one is refreshed when a later call makes
        // it visible.
        if (isFullScreen) {
            findViewById<RecyclerView>(R.id.recyclerViewAnswerH).adapter?.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewAnswerV).adapter?.notifyDataSetChanged()
        }

        // Each layout has its own placeholder text and answer container, picked by the same flag
        // as the list above.
        val tvNoReleaseAnswer =
                (if (isFullScreen) findViewById<TextView>(R.id.tvNoReleaseAnswer1) else
                    findViewById(R.id.tvNoReleaseAnswer))
        val teacherAnswerLayout = (if (isFullScreen) findViewById<FrameLayout>(R.id.llPaperAnswer1) else
            findViewById(R.id.llPaperAnswer))

        if (isReview) {

            tvNoReleaseAnswer.visibility = View.GONE
            teacherAnswerLayout.visibility = View.VISIBLE


            // An empty container means no list has been built yet, so one RecyclerView is created
            // and added; later calls only swap its adapter.
            if (teacherAnswerLayout.childCount == 0) {
                val view = RecyclerView(context)
                with(view) {
                    overScrollMode = View.OVER_SCROLL_NEVER
                    // -1 is MATCH_PARENT in both directions.
                    layoutParams = LinearLayout.LayoutParams(-1, -1)
                    layoutManager = LinearLayoutManager(context)
                    adapter = TeacherBlankAdapter(reportVO.blankAnswer)
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                            if (parent.getChildAdapterPosition(view) > 0) {
                                outRect.top = answerItemIop
                            } else {
                                outRect.top = 0
                            }

                            if (parent.getChildAdapterPosition(view) == parent.childCount - 1) {
                                outRect.bottom = answerItemIop
                            } else {
                                outRect.bottom = 0
                            }
                        }
                    })
                }
                teacherAnswerLayout.addView(view)
            } else {
                val adapter = TeacherBlankAdapter(reportVO.blankAnswer)
                val view = teacherAnswerLayout.getChildAt(0)
                // If the first child is not a RecyclerView, the old answers stay in place.
                if (view is RecyclerView) view.adapter = adapter
            }
        } else {
            tvNoReleaseAnswer.visibility = View.VISIBLE
            teacherAnswerLayout.visibility = View.GONE
            // Removing the list means the next review call builds a new one.
            teacherAnswerLayout.removeAllViews()
        }
    }


    /**
     * Unlike BlankReportAdapter, this adapter keeps its own list, so new data needs a new adapter
     * instance.
     */
    inner class TeacherBlankAdapter(private val blankAnswer: List<Option>)
        : RecyclerView.Adapter<TeacherBlankAnswer>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherBlankAnswer {
            val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_fill_bank_teacher_answer, parent, false)
            return TeacherBlankAnswer(inflate)
        }

        override fun getItemCount(): Int = blankAnswer.size

        override fun onBindViewHolder(holder: TeacherBlankAnswer, position: Int) {
            val option = blankAnswer[position]
            // The label is the id plus one followed by "、", so an option with id 0 shows as "1、".
            holder.tvOptionId.text = "${option.id.toInt() + 1}、"
            holder.tvOptionBody.text = option.option.toString()

        }
    }


    /**
     * Row data comes from the outer panel's fields at bind time, so each row reflects the last
     * setPageData call.
     */
    inner class BlankReportAdapter : RecyclerView.Adapter<BlankReportViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlankReportViewHolder {
            val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_fill_blank_view, parent, false)
            return BlankReportViewHolder(inflate)
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: BlankReportViewHolder, position: Int) {

            val option = dataList[position]
            var isImg = false
            holder.fillBlankView.setEnableBgChange(false)
            // The displayed number is the row position plus one, not the option id.
            holder.fillBlankView.setQuestionId(position + 1)

            // Image answers are passed as a path and text answers as content; isImg later changes
            // how an unmarked answer is shown.
            if (option.option.startsWith("[Image][FillCorrect]$")) {
                isImg = true
                // strip the 21-character image prefix to get the path
                val imgUrl = option.option.substring(21)
                holder.fillBlankView.setPath(imgUrl)
            } else {
                holder.fillBlankView.setContent(option.option)
            }

            // Rows are recycled, so every bind resets the status label, the correct look, the
            // status marks and the action button before applying this option's status.
            holder.tvCorrectStatus.visibility = GONE
            holder.fillBlankView.showAsCorrect(true)
            holder.fillBlankView.hideAnswerStatus()
            holder.fillBlankView.hideActionButton()

            if (option.option.isNullOrBlank()) {
                holder.fillBlankView.setHint(context.getString(R.string.not_fill_in_yet))
            }

            // Lookup uses the id minus one, so an option with id 3 is matched by index 2. Wrong is
            // checked first, so an index present in both lists shows as wrong.
            if (wrongList.contains(option.id.toInt() - 1)) {
                holder.fillBlankView.setAnswerStatus(false)
            } else if (rightList.contains(option.id.toInt() - 1)) {
                holder.fillBlankView.setAnswerStatus(true)
            } else {
                // For an answer in neither list, an image is drawn as not correct, while text
                // shows the separate status label.
                if (isImg) {
                    holder.fillBlankView.showAsCorrect(false)
                } else {
                    holder.tvCorrectStatus.visibility = VISIBLE
                }
            }


        }

    }

    /**
     * Caches the number and body text views of one teacher answer row.
     */
    inner class TeacherBlankAnswer(view: View) : RecyclerView.ViewHolder(view) {
        val tvOptionId: TextView = view.findViewById(R.id.tvOptionId)
        val tvOptionBody: TextView = view.findViewById(R.id.tvOptionBody)
    }

    /**
     * Caches the answer view and status label of one student answer row.
     */
    inner class BlankReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fillBlankView: FillInBlankView = view.findViewById(R.id.fillBlankView)
        val tvCorrectStatus: TextView = view.findViewById(R.id.tvCorrectStatus)
    }
}
