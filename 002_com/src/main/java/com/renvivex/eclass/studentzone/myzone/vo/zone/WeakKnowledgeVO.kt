/*
 * Holds an answer count and a list that is never replaced, so items are added in place.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class WeakKnowledgeVO {

    var answerNum: Int = 0

    val items: MutableList<WeakKnowledgeItemVO> = mutableListOf()
}
