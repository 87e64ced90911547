/*
 * Handles a reason picked from the popup: closes the popup, shows the reason name in the reasons
 * label, and filters the list the pager currently shows by the reason's uid.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.support.v4.view.ViewPager
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.QuestionsPopupWindow
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

/**
 * 选择错因后，按当前页（0 错题，1 已掌握）筛选
 */
internal class ReasonSelectedHandler(private val popup: QuestionsPopupWindow, private val fragment: WrongQuestionsFragment) :
        (QuestionsVO.Type) -> Unit {
    override fun invoke(type: QuestionsVO.Type) {
        popup.dismiss()
        fragment.requireView().findViewById<TextView>(R.id.textViewReasons).text = type.typeName
        // The pager index decides which list is filtered; any index other than 0 or 1 updates only
        // the label and applies no filter.
        if (fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
            fragment.questionsViewModel.changeWrongQuestionsReason(type.uid)
        } else if (fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 1) {
            fragment.questionsViewModel.changeGraspQuestionsReason(type.uid)
        }
    }
}
