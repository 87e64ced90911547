package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel

/**
 * The zone's outline tab: the semester's answers, materials and grasp over the grade, and the
 * student's best and weakest subjects.
 */
class UserOutlineFragment : RefreshableFragment() {

    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_user_outline, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zoneViewModel.getGradeGrasp().observe(this, Observer {
            it?.data?.let { grasp ->
                getCachedView<TextView>(R.id.outlineAnswerCountView)?.text = grasp.answerNum.toString()
                getCachedView<TextView>(R.id.outlineMaterialCountView)?.text = grasp.materialNum.toString()
                getCachedView<TextView>(R.id.outlineOverRateView)?.text = getString(R.string.over_rate, grasp.overRate)
            }
        })
        zoneViewModel.getGradeCourseOutline().observe(this, Observer {
            it?.data?.let { outline ->
                getCachedView<TextView>(R.id.outlineExcellentSubjectView)?.text = outline.excellentSubject
                getCachedView<TextView>(R.id.outlinePoorSubjectView)?.text = outline.poorSubject
            }
        })
        zoneViewModel.loadGradeGrasp()
        zoneViewModel.loadGradeCourseOutline()
    }
}
