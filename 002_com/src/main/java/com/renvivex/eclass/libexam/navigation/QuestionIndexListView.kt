/*
 * List view whose index labels can be replaced by titles the caller supplies. setIndexTitles
 * stores the titles by position, and formatIndex returns the stored title for a position or falls
 * back to the parent's label. Only positions present in the map are affected.
 */
package com.renvivex.eclass.libexam.navigation

import android.content.Context
import android.util.AttributeSet

import java.util.LinkedHashMap

class QuestionIndexListView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : QuestionListView(context, attrs, defStyleAttr) {

    private val indexTitles = LinkedHashMap<Int, String>()

    /**
     * Keys restart at 0 on every call, so a new list overwrites earlier titles position by
     * position but keeps entries past its end; a null list changes nothing. For example, [A, B]
     * followed by [C] leaves {0: C, 1: B}.
     */
    fun setIndexTitles(list: List<String>?) {
        list?.let {
            var index = 0
            list.forEach { indexTitle ->
                indexTitles.put(index++, indexTitle)
            }
        }
    }

    override fun formatIndex(i: Int): String {
        return if (indexTitles.containsKey(i)) {
            indexTitles[i] ?: ""
        } else {
            super.formatIndex(i)
        }
    }
}
