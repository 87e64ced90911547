package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.activity.KnowledgeGraphActivity
import com.renvivex.eclass.studentzone.myzone.ui.dialog.WeakPointDialog
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeItemVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.Router

/**
 * A subject's tab in the zone (arguments subject_code, subject_name): the semester's tasks,
 * answers, materials and study time in it, and its situation per dimension over the chosen time
 * range, which the time button lets the student change; the knowledge graph, and the weak
 * knowledge points, which junior high maths students review in the weak point dialog.
 */
class CourseInfoFragment : RefreshableFragment(), WeakPointDialog.SelectKnowledgeCallBack {

    companion object {
        const val JUNIOR_HIGH_SCHOOL = "CodeSchoolStage_1"
        const val MATH = "CodeCourseSubject_1"
    }

    var showTimeDrawerListener: View.OnClickListener? = null

    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    private var subjectCode = ""
    private var weakKnowledge: WeakKnowledgeVO? = null
    private var weakPointDialog: WeakPointDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_user_course, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = arguments?.getString("subject_code") ?: ""
        subjectCode = code
        weakPointDialog = WeakPointDialog(view.context)
        getCachedView<TextView>(R.id.courseNameView)?.text = arguments?.getString("subject_name")
        getCachedView<TextView>(R.id.studyInfoTimeSelectButton)?.setOnClickListener(showTimeDrawerListener)
        getCachedView<TextView>(R.id.checkKnowledgeChartButton)?.setOnClickListener {
            KnowledgeGraphActivity.start(it.context)
        }
        getCachedView<TextView>(R.id.smartReviewTextView)?.setOnClickListener { showWeakPointDialog(-1) }
        zoneViewModel.getCourseOutline(code).observe(this, Observer {
            it?.data?.let { outline ->
                getCachedView<TextView>(R.id.taskCountView)?.text = outline.taskNum.toString()
                getCachedView<TextView>(R.id.answerCountView)?.text = outline.answerNum.toString()
                getCachedView<TextView>(R.id.resourceCountView)?.text = outline.materialNum.toString()
                getCachedView<TextView>(R.id.timeCostView)?.text = getString(R.string.total_study_time_value, outline.studyTime / 3600)
            }
        })
        zoneViewModel.getCourseSituation(code).observe(this, Observer {
            it?.data?.let { situation ->
                val details = getCachedView<LinearLayout>(R.id.situationDetailsView) ?: return@let
                details.removeAllViews()
                situation.dimensionDetailsVOs.forEach { dimension ->
                    details.addView(TextView(context).apply {
                        text = dimension.levelOutline + "  " + dimension.levelDetails
                        setTextColor(dimension.textColor)
                    })
                }
            }
        })
        zoneViewModel.getWeakKnowledge(code).observe(this, Observer {
            it?.data?.let { data ->
                weakKnowledge = data
                val list = getCachedView<LinearLayout>(R.id.weakKnowledgeView) ?: return@let
                list.removeAllViews()
                data.items.forEachIndexed { index, item ->
                    list.addView(TextView(context).apply {
                        text = getString(R.string.zone_weak_knowledge_item, item.knowledge, item.percentage)
                        setTextColor(item.color)
                        setOnClickListener { showWeakPointDialog(index) }
                    })
                }
                showSmartReview()
            }
        })
        // the stage code comes with the student's record, which may arrive after the weak points
        zoneViewModel.getCurrentUser().observe(this, Observer { showSmartReview() })
    }

    private fun showSmartReview() {
        getCachedView<TextView>(R.id.smartReviewTextView)?.visibility =
                if (weakKnowledge?.items?.isNotEmpty() == true && isJuniorHighMaths()) View.VISIBLE else View.GONE
    }

    /** Only junior high school maths has the weak knowledge review. */
    private fun isJuniorHighMaths() = zoneViewModel.getStageCode() == JUNIOR_HIGH_SCHOOL && subjectCode == MATH

    /** -1 opens the dialog with no point chosen (the smart review button), else on the tapped point. */
    private fun showWeakPointDialog(index: Int) {
        val items = weakKnowledge?.items ?: return
        if (!isJuniorHighMaths()) return
        weakPointDialog?.run {
            setCancelable(true)
            show()
            init(items, index, this@CourseInfoFragment)
        }
    }

    /** Publishes a review task on the chosen point and opens it to answer. */
    override fun onKnowledgeSelected(item: WeakKnowledgeItemVO, isLast: Boolean) {
        val dialog = weakPointDialog ?: return
        dialog.hideSmartReview()
        zoneViewModel.publishWeakKnowledgeReviewTask(item.knowledge, item.knowledgeId, subjectCode,
                zoneViewModel.getStageCode(), item.percentage / 100f).observe(this, Observer { result ->
            dialog.showSmartReview()
            when (result?.status) {
                RepositoryData.Status.SUCCESS -> {
                    dialog.dismiss()
                    Router.exercise?.startAnswerQuestionActivity(dialog.context, result.data ?: "", false,
                            isOnLine = true, title = arguments?.getString("subject_name"), subjectCode = subjectCode)
                }
                RepositoryData.Status.ERROR -> Toast.makeText(dialog.context, when (result.statusCode) {
                    6106 -> R.string.cannot_find_review_task
                    6475 -> R.string.cannot_find_knowledge
                    else -> R.string.load_error
                }, Toast.LENGTH_SHORT).show()
                else -> {
                }
            }
        })
    }
}
