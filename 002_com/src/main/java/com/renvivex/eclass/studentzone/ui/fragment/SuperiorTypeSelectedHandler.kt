/*
 * Handles a question type picked from the popup: closes the popup, shows the type name, applies
 * the type filter through the view model, and may log an analytics event.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.ui.widget.QuestionsPopupWindow
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

/**
 * 选择题型后筛选，并在有当前标签时上报事件
 */
internal class SuperiorTypeSelectedHandler(private val popup: QuestionsPopupWindow, private val fragment: WrongQuestionsFragment) :
        (QuestionsVO.Type) -> Unit {
    override fun invoke(type: QuestionsVO.Type) {
        popup.dismiss()
        fragment.requireView().findViewById<TextView>(R.id.textViewSuperiorType).text = type.typeName
        fragment.questionsViewModel.changeQuestionsType(type.uid)
        // The event is sent only when a banner tab name is set, and it records both the chosen
        // type name and that tab name as properties.
        if (fragment.currentBannerTabName != null) {
            val props = mapOf(FridayConstants.FridayEventProps.STU_SELECT_ENTRY to type.typeName, FridayConstants.FridayEventProps.STU_SELECT_CONDITION to fragment.currentBannerTabName!!)
            FridayUtil.onEvent("click_select_stu", props)
        }
    }
}
