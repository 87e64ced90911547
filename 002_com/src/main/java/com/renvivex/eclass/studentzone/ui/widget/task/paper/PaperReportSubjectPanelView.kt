/*
 * Displays one question's report: the student's answer pictures in a two-column grid, a status
 * label, a no-submission label, the teacher's remark and the teacher's recommended answers.
 * setPageData is the entry point and picks between two sets of views, a horizontal full-screen set
 * and a vertical scrolling set, hiding the other. It stores the shown report in currentReportVO,
 * and the asynchronous observers check it so that results for a question no longer on screen are
 * dropped. The recommend-answer observers are registered on the first call only, and every later
 * call reuses them.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

class PaperReportSubjectPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Both view models come from viewModelDelegate, and setPageData reads currentTaskId from this
     * one.
     */
    private val viewModel: ExerciseReportDetailViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val recommendAnswerViewModel: RecommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)
    private val paddingHorizontal = DensityUtils.dip2px(getContext(), 53.33f)
    private val spaceH = DensityUtils.dip2px(getContext(), 13.3f)
    private val paddingVertical = DensityUtils.dip2px(getContext(), 40f)
    /**
     * The report currently shown, and the one that observer callbacks compare question ids
     * against.
     */
    private var currentReportVO: ExerciseReportDetailVO? = null
    private var isFullScreen = false
    private var isReview = false
    /**
     * Keeps the two recommend-answer observers from being registered again when setPageData is
     * called for another question.
     */
    private var observersAdded = false

    companion object {
        private const val SPAN_COUNT = 2
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_report_subject_panel,
                                             this,
                                             true)
        initView()
    }

    private fun initView() {

    }

    /**
     * Can be called repeatedly on the same view, each time replacing the shown report. The context
     * must be a LifecycleOwner, or the casts in the observe calls throw ClassCastException.
     */
    fun setPageData(fullScreen: Boolean, review: Boolean, reportVO: ExerciseReportDetailVO) {
        currentReportVO = reportVO
        isFullScreen = fullScreen
        isReview = review
        if (fullScreen) {
            findViewById<NestedScrollView>(R.id.llVerticalAnswerLayout).apply {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).apply {
                visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.recyclerViewAnswerH).apply {
                layoutManager = GridLayoutManager(this.context, SPAN_COUNT)
                overScrollMode = OVER_SCROLL_NEVER
                // Removing before adding keeps repeated calls from stacking the decoration, which
                // would add its offsets up once per call.
                removeItemDecoration(itemDecoration)
                addItemDecoration(itemDecoration)
                adapter = SubjectPictureAdapter(reportVO.paperPicList)
            }

        } else {
            findViewById<NestedScrollView>(R.id.llVerticalAnswerLayout).apply {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llHorizontalAnswerLayout).apply {
                visibility = View.GONE
            }

            findViewById<RecyclerView>(R.id.recyclerViewAnswerV).apply {
                layoutManager = GridLayoutManager(this.context, SPAN_COUNT)
                removeItemDecoration(itemDecorationV)
                addItemDecoration(itemDecorationV)
                overScrollMode = OVER_SCROLL_NEVER
                adapter = SubjectPictureAdapter(reportVO.paperPicList)
            }
        }
        val etQuestion = if (fullScreen) {
            findViewById<TextView>(R.id.tvBlankTextView1)
        } else {
            findViewById<TextView>(R.id.tvBlankTextView)
        }
        val tvCorrectStatus = if (fullScreen) {
            findViewById<TextView>(R.id.tvCorrectStatus1)
        } else {
            findViewById<TextView>(R.id.tvCorrectStatus)
        }

        val tvNoCommitView = if (fullScreen) {
            findViewById<TextView>(R.id.tvNoCommitView1)
        } else {
            findViewById<TextView>(R.id.tvNoCommitView)
        }
        // The status label shows only when answerStatus is 0. The empty-answer check below can
        // hide it again, so the two checks must stay in this order.
        if (reportVO.answerStatus == 0) {
            tvCorrectStatus.visibility = View.VISIBLE
        } else {
            tvCorrectStatus.visibility = View.INVISIBLE
        }
        if (fullScreen) {
            etQuestion.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        } else {
            etQuestion.setPadding(paddingVertical, 0, paddingVertical, 0)
        }
        etQuestion.visibility = View.GONE

        // A report with no answer text and no pictures counts as not submitted.
        if (reportVO.paperAnswer.isEmpty() && reportVO.paperPicList.isEmpty()) {
            tvNoCommitView.visibility = View.VISIBLE
            tvCorrectStatus.visibility = View.INVISIBLE
        } else {
            tvNoCommitView.visibility = View.GONE
        }
        val teacherRemarkView = if (fullScreen) {
            findViewById<TeacherRemarkView>(R.id.teacherRemarkViewH)
        } else {
            findViewById<TeacherRemarkView>(R.id.teacherRemarkViewV)
        }
        teacherRemarkView.visibility = View.GONE
        // A new observer is attached on every call. The questionId check means a remark that
        // arrives after the view has switched to another question is ignored.
        viewModel.getTeacherRemark(reportVO.type, reportVO.questionId)?.observe(context as LifecycleOwner, Observer { teacherRemarkRD ->
            teacherRemarkRD?.data?.let {
                if (currentReportVO?.questionId == it.questionId) {
                    teacherRemarkView.setData(it)
                }
            }
        })
        setRecommendLayout(reportVO)

        //查询老师推荐答案状态
        viewModel.loadRecommendAnswerStatus(viewModel.currentTaskId, reportVO.questionId, reportVO.index - 1)
        if (!observersAdded) {
            observersAdded = true
            viewModel.currentUpdateQuestion.observe(context as LifecycleOwner, Observer {
                it?.let {
                    val vo = currentReportVO
                    if (vo != null && it.first == vo.questionId) {
                        // The pair's first value is a question id and the second is cast to a list
                        // of recommended answers. That list replaces the one on the shown report,
                        // and then the layout is redrawn.
                        vo.recommendAnswerList = it.second as MutableList<RecommendAnswerVO>
                        setRecommendLayout(vo)
                    }
                }
            })

            recommendAnswerViewModel.recommendAnswerLiveData.observe(context as LifecycleOwner, Observer {
                // This LiveData emits a question id. When it matches the shown question, the
                // recommend-answer status is reloaded.
                it?.let { submitQuestionId ->
                    val vo = currentReportVO
                    if (vo != null && vo.questionId == submitQuestionId) {
                        viewModel.loadRecommendAnswerStatus(viewModel.currentTaskId, vo.questionId, vo.index - 1)
                    }
                }
            })
        }
    }

    private fun setRecommendLayout(reportVO: ExerciseReportDetailVO) {
        val teacherRecommendViewH = if (isFullScreen) {
            findViewById<TeacherRecommendAnswerView>(R.id.teacherRecommendViewH)
        } else {
            findViewById<TeacherRecommendAnswerView>(R.id.teacherRecommendViewV)
        }
        // The view is hidden first, so a null or empty list leaves it hidden. Only a non-empty
        // list reaches setData.
        teacherRecommendViewH.visibility = View.GONE
        if (!reportVO.recommendAnswerList.isNullOrEmpty()) {
            teacherRecommendViewH.setData(isFullScreen, reportVO.recommendAnswerList)
        }
    }


    /**
     * Offsets for the full-screen grid. Example: position 3 gives column 1, so left becomes spaceH
     * (overwriting 0) and right becomes paddingHorizontal. Position 2 gives column 0, with left
     * paddingHorizontal and right 0. Every item gets a top of spaceH.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % SPAN_COUNT // item column
            if (column == 0) {
                outRect.left = paddingHorizontal
            } else {
                outRect.left = 0
            }
            if (column == 1) {
                outRect.right = paddingHorizontal
                outRect.left = spaceH
            } else {
                outRect.right = 0
            }
            outRect.top = spaceH
        }
    }
    /**
     * Same scheme as itemDecoration, but with the vertical padding, and the right-column item gets
     * only half of spaceH on its left.
     */
    private val itemDecorationV = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % SPAN_COUNT // item column
            if (column == 0) {
                outRect.left = paddingVertical
            } else {
                outRect.left = 0
            }
            if (column == 1) {
                outRect.right = paddingVertical
                outRect.left = spaceH / 2
            } else {
                outRect.right = 0
            }
            outRect.top = spaceH
        }
    }

    /**
     * The item layout is chosen from isFullScreen at the moment a holder is created, so that flag
     * must already be set when the adapter is attached.
     */
    inner class SubjectPictureAdapter(val data: List<String>) : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = if (isFullScreen) {
                LayoutInflater.from(context)
                        .inflate(R.layout.paper_report_subject_big_img, parent, false)
            } else {
                LayoutInflater.from(context)
                        .inflate(R.layout.paper_report_subject_vertical_img, parent, false)
            }
            return ImageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.buildImageLayout(data[position])
        }

    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imgPicture = view.findViewById<ImageAttachmentButton>(R.id.imgQuestionPicture)
        fun buildImageLayout(pictureUrl: String) {
            imgPicture.setDisplayImage(pictureUrl)
            // Tapping a picture opens TaskResShowActivity with that picture's URL.
            imgPicture.setImageClickListener(View.OnClickListener {
                TaskResShowActivity.start(context, pictureUrl, 3)
            })
        }
    }
}
