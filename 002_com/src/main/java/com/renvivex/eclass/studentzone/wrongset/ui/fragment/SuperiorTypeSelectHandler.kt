/*
 * Handles a category picked in a QuestionsPopupWindow. It closes the popup, shows the type name in
 * textViewSuperiorType, and sets the view model's superior category id to the type's uid.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.widget.TextView
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsPopupWindow
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

class SuperiorTypeSelectHandler(
    private val window: QuestionsPopupWindow,
    private val fragment: WrongQuestionsFragment
) : (QuestionsVO.Type) -> Unit {
    override fun invoke(type: QuestionsVO.Type) {
        window.dismiss()
        fragment.requireView().findViewById<TextView>(R.id.textViewSuperiorType).text = type.typeName
        fragment.getViewModel().setSuperiorCategoryId(type.uid)
        // The click_select_stu event is tracked only when the fragment has a superior id, pairing
        // the chosen type name with that id. With a null id, the selection still applies but
        // nothing is tracked.
        if (fragment.getSuperiorId() != null) {
            FridayUtil.trackEventWithProps("click_select_stu",
                mapOf(
                    FridayConstants.FridayEventProps.stuSelectEntry to type.typeName,
                    FridayConstants.FridayEventProps.stuSelectCondition to fragment.getSuperiorId()!!
                )
            )
        }
    }
}
