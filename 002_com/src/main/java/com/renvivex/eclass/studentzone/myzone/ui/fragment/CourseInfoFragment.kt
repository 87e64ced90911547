package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel

/**
 * A subject's tab in the zone (arguments subject_code, subject_name): the semester's tasks,
 * answers, materials and study time in it, and its situation per dimension over the chosen time
 * range, which the time button lets the student change.
 */
class CourseInfoFragment : RefreshableFragment() {

    var showTimeDrawerListener: View.OnClickListener? = null

    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_user_course, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = arguments?.getString("subject_code") ?: ""
        getCachedView<TextView>(R.id.courseNameView)?.text = arguments?.getString("subject_name")
        getCachedView<TextView>(R.id.studyInfoTimeSelectButton)?.setOnClickListener(showTimeDrawerListener)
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
    }
}
