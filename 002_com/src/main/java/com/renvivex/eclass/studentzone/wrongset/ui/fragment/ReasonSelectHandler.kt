/*
 * Handles a reason picked in a QuestionsPopupWindow. It closes the popup, shows the type name in
 * textViewReasons, and passes the type's uid to the view model setter that matches the ViewPager's
 * current page.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.support.v4.view.ViewPager
import android.widget.TextView
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsPopupWindow
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

class ReasonSelectHandler(
    private val window: QuestionsPopupWindow,
    private val fragment: WrongQuestionsFragment
) : (QuestionsVO.Type) -> Unit {
    override fun invoke(type: QuestionsVO.Type) {
        window.dismiss()
        fragment.requireView().findViewById<TextView>(R.id.textViewReasons).text = type.typeName
        // Page 0 sets the wrong type id and page 1 sets the grasp type id. Any other page only
        // changes the label text.
        if (fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
            fragment.getViewModel().setWrongTypeId(type.uid)
        } else if (fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == 1) {
            fragment.getViewModel().setGraspTypeId(type.uid)
        }
    }
}
