/*
 * Shows one question's report in either a horizontal or a vertical layout. The layout holds a
 * two-column grid of answer pictures, a status label, a no-submission label, a teacher remark and
 * teacher-recommended answers. bindReportData does all the setup for the bound question and can be
 * called again with another one. Remarks and recommendations arrive through LiveData observers.
 * Each observer first checks that the incoming question id matches the currently bound reportVO,
 * so late results for an earlier question are dropped. A result emitted by
 * RecommendAnswerViewModel triggers a reload, and that reload comes back through the recommendData
 * observer.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.router.Router
import kotlinx.android.synthetic.main.task_paper_report_subject_panel.view.*

class PaperReportSubjectPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var reportVO: ExerciseReportDetailVO? = null
    // Kept so the previous observer can be removed before a new one is added. This way each bind
    // leaves this view with one observer on recommendData.
    private var recommendDataObserver: Observer<Pair<String, List<RecommendAnswerVO>>>? = null
    private var resultObserver: Observer<String>? = null

    private var horizontal = false
    private var reviewMode = false
    private val viewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val recommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)

    // Converted from dp to pixels once at construction. These values feed both the grid insets and
    // the blank text padding.
    private val blankPaddingH = DensityUtils.dp2px(context, 53.33f)
    private val itemSpacing = DensityUtils.dp2px(context, 13.3f)
    private val blankPaddingV = DensityUtils.dp2px(context, 40f)

    // Both holder layouts must contain an ImageAttachmentButton with id imgQuestionPicture.
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageButton: ImageAttachmentButton =
            itemView.findViewById(R.id.imgQuestionPicture)

        fun bindPictureUrl(pictureUrl: String) {
            imageButton.setDisplayImage(pictureUrl)
            // Tapping the picture opens it as a PICTURE resource. If Router.studyTask is null,
            // nothing happens.
            imageButton.imageClickListener = View.OnClickListener {
                Router.studyTask.let { task ->
                    task?.startTaskResourcesActivity(
                        context,
                        pictureUrl,
                        IStudyTask.MaterialType.PICTURE
                    )
                }
            }
        }
    }

    inner class SubjectPictureAdapter(private val pictureUrls: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Reads the enclosing view's horizontal flag when each holder is created. bindReportData
         * sets that flag before it creates the adapter, so the inflated layout matches the visible
         * grid.
         */
        fun createImageViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return if (horizontal) {
                ImageViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.paper_report_subject_big_img, parent, false)
                )
            } else {
                ImageViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.paper_report_subject_vertical_img, parent, false)
                )
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createImageViewHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return pictureUrls.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ImageViewHolder.
            bindPictureAt(holder as ImageViewHolder, position)
        }

        fun bindPictureAt(holder: ImageViewHolder, position: Int) {
            holder.bindPictureUrl(pictureUrls[position])
        }
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_report_subject_panel, this, true)
        init()
    }


    // These decorations are initialised after the init block, since property initialisers run in
    // declaration order. They must not be used from init.
    private val horizontalItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Even positions are the left column and get the outer inset on the left, for example
            // position 2 gives 2 % 2 = 0. An unattached view reports -1, and -1 % 2 is -1 in
            // Kotlin, so it falls into both else branches with no side insets.
            when (parent.getChildAdapterPosition(view) % 2) {
                0 -> {
                    outRect.left = blankPaddingH
                }
                else -> {
                    outRect.left = 0
                }
            }

            when (parent.getChildAdapterPosition(view) % 2) {
                // Odd positions are the right column, for example position 3: outer inset on the
                // right and itemSpacing as the gap from the left column.
                1 -> {
                    outRect.right = blankPaddingH
                    outRect.left = itemSpacing
                }
                else -> {
                    outRect.right = 0  // item column #0
                }
            }
            outRect.top = itemSpacing
        }
    }

    private val verticalItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            when (parent.getChildAdapterPosition(view) % 2) {
                0 -> {
                    outRect.left = blankPaddingV
                }
                else -> {
                    outRect.left = 0
                }
            }

            when (parent.getChildAdapterPosition(view) % 2) {
                1 -> {
                    outRect.right = blankPaddingV
                    // The vertical grid uses half the spacing as the column gap, for example
                    // 13.3dp gives about 6.65dp.
                    outRect.left = itemSpacing / 2
                }
                else -> {
                    outRect.right = 0  // item column #0
                }
            }
            outRect.top = itemSpacing
        }
    }

    // Only the layout matching horizontal is made visible. All later lookups pick the view ids of
    // that layout, the ones ending in 1 or H for horizontal.
    fun bindReportData(horizontal: Boolean, reviewMode: Boolean, reportVO: ExerciseReportDetailVO) {
        this.reportVO = reportVO
        this.horizontal = horizontal
        this.reviewMode = reviewMode
        if (horizontal) {
            llVerticalAnswerLayout.visibility = View.GONE
            llHorizontalAnswerLayout.visibility = View.VISIBLE
            with(recyclerViewAnswerH) {
                layoutManager = GridLayoutManager(context, 2)
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                // Removing before adding keeps repeated binds from stacking the same decoration
                // and doubling the insets.
                removeItemDecoration(horizontalItemDecoration)
                addItemDecoration(horizontalItemDecoration)
                adapter = SubjectPictureAdapter(reportVO.paperPicList)
            }
        } else {
            llVerticalAnswerLayout.visibility = View.VISIBLE
            llHorizontalAnswerLayout.visibility = View.GONE
            with(recyclerViewAnswerV) {
                layoutManager = GridLayoutManager(context, 2)
                removeItemDecoration(verticalItemDecoration)
                addItemDecoration(verticalItemDecoration)
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                adapter = SubjectPictureAdapter(reportVO.paperPicList)
            }
        }

        val tvBlankTextView =
            if (horizontal) findViewById<TextView>(R.id.tvBlankTextView1) else findViewById<TextView>(R.id.tvBlankTextView)

        val tvCorrectStatus =
            if (horizontal) findViewById<TextView>(R.id.tvCorrectStatus1) else findViewById<TextView>(R.id.tvCorrectStatus)
        val tvNoCommit = if (horizontal) findViewById<TextView>(R.id.tvNoCommitView1)
        else findViewById<TextView>(R.id.tvNoCommitView)

        // The label is shown only for answerStatus 0. INVISIBLE keeps its space in the layout.
        if (reportVO.answerStatus == 0) {
            tvCorrectStatus.visibility = View.VISIBLE
        } else {
            tvCorrectStatus.visibility = View.INVISIBLE
        }

        if (horizontal) {
            tvBlankTextView.setPadding(blankPaddingH, 0, blankPaddingH, 0)
        } else {
            tvBlankTextView.setPadding(blankPaddingV, 0, blankPaddingV, 0)
        }

        tvBlankTextView.visibility = View.GONE

        // With no text answer and no pictures, the no-submission label replaces the status label.
        // This overrides the visibility set just above.
        if (reportVO.paperAnswer.isEmpty() && reportVO.paperPicList.isEmpty()) {
            tvNoCommit.visibility = View.VISIBLE
            tvCorrectStatus.visibility = View.INVISIBLE

        } else {
            tvNoCommit.visibility = View.GONE
        }


        val teacherRemarkView = if (horizontal)
            findViewById<TeacherRemarkView>(R.id.teacherRemarkViewH)
        else findViewById<TeacherRemarkView>(R.id.teacherRemarkViewV)
        teacherRemarkView.visibility = View.GONE

        // The returned LiveData may be null, in which case nothing is observed. The cast requires
        // the view's context to be a LifecycleOwner, otherwise it throws.
        viewModel.getTeacherRemark(
            reportVO.type,
            reportVO.questionId
        )
            ?.observe(context as LifecycleOwner, Observer {
                it?.data?.let { teacherRemark ->
                    // only apply the remark if it still belongs to the currently bound question
                    if (this.reportVO?.questionId == teacherRemark.questionId) {
                        teacherRemarkView.setData(teacherRemark)
                    }
                }

            })

        // Renders whatever recommendAnswerList the reportVO already carries. The load below
        // refreshes it later.
        setRecommendLayout(reportVO)

        // Passes the report index reduced by one, for example index 3 is sent as 2.
        viewModel.loadRecommendAnswers(viewModel.taskId, reportVO.questionId, reportVO.index - 1)

        recommendDataObserver?.let { viewModel.recommendData.removeObserver(it) }
        recommendDataObserver = Observer<Pair<String, List<RecommendAnswerVO>>> {
                val current = this.reportVO
                if (it != null && current != null && it.first == current.questionId) {
                    // Writes the loaded list back into the bound reportVO, so later calls to
                    // setRecommendLayout see it.
                    current.recommendAnswerList = it.second as MutableList<RecommendAnswerVO>
                    setRecommendLayout(current)
                }
            }
        viewModel.recommendData.observe(context as LifecycleOwner, recommendDataObserver!!)

        resultObserver?.let { recommendAnswerViewModel.resultLiveData.removeObserver(it) }
        // When the result LiveData emits the bound question id, the recommendations are reloaded.
        // The new list then reaches recommendDataObserver.
        resultObserver = Observer<String> {
            val current = this.reportVO
            if (it != null && current != null && current.questionId == it) {
                viewModel.loadRecommendAnswers(viewModel.taskId, current.questionId, current.index - 1)
            }
        }
        recommendAnswerViewModel.resultLiveData.observe(context as LifecycleOwner, resultObserver!!)

    }

    // Hides the recommendation view first, so an empty or missing list leaves it hidden. It is
    // shown only through showRecommendAnswers when entries exist.
    private fun setRecommendLayout(reportVO: ExerciseReportDetailVO) {
        val teacherRecommendView = if (horizontal)
            findViewById<TeacherRecommendAnswerView>(R.id.teacherRecommendViewH)
        else findViewById<TeacherRecommendAnswerView>(R.id.teacherRecommendViewV)
        teacherRecommendView.visibility = View.GONE

        if (!reportVO?.recommendAnswerList.isNullOrEmpty()) {
            reportVO?.recommendAnswerList?.let {
                teacherRecommendView.showRecommendAnswers(horizontal, it)
            }
        }
    }


    private fun init() {

    }

    companion object
}
