/*
 * Holds one knowledge point's id, text, color and percentage.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class WeakKnowledgeItemVO {

    var color: Int = 0

    var percentage: Int = 0

    var knowledge: String = ""

    var knowledgeId: String = ""
}
