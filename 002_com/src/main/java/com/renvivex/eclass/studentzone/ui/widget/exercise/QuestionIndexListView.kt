/*
 * Answer-card list whose row labels come from a supplied list instead of position+1; getItemText
 * checks the position-to-label map first and falls back to the base numbering.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet

/**
 * 题目序号不是按照数字顺序的答题卡
 */
class QuestionIndexListView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet?, defStyle: Int = 0
) : QuestionListView(context, attributeSet, defStyle) {

    private val indexMap = mutableMapOf<Int, String>()

    /**
     * Example: ["1","3"] labels rows 0 and 1 as 1 and 3, while row 2 falls back to 3; a null list
     * leaves the map unchanged.
     */
    fun initIndexMap(indexList: MutableList<String>?) {
        indexList?.let {
            for (i in it.indices) {
                indexMap[i] = it[i]
            }
        }
    }

    override fun getItemText(position: Int): String {
        return if (indexMap.containsKey(position)) {
            indexMap[position] ?: ""
        } else super.getItemText(position)
    }

    companion object {
        private const val TAG = "QuestionIndexListView";
    }
}
