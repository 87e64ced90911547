/*
 * Pairs an exercise count with a mutable, initially empty list of weak knowledge items.
 */
package com.renvivex.eclass.studentzone.vo.zone

class WeakKnowledgeVO {

    /**
     * 习题数量
     */
    var answerNum = 0

    /**
     * 薄弱作答知识点列表
     */
    val items: MutableList<WeakKnowledgeItemVO> = arrayListOf()
}
