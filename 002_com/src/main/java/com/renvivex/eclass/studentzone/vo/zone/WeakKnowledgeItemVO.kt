/*
 * Mutable holder for one weak knowledge point: its accuracy percentage, name, id and colour value.
 */
package com.renvivex.eclass.studentzone.vo.zone

class WeakKnowledgeItemVO {
    /**
     * 正确率
     */
    var percentage = 0

    /**
     * 知识点名称
     */
    var knowledge = ""

    /**
     * 知识点id
     */
    var knowledgeId = ""

    /**
     * 颜色
     */
    var color = 0
}
