/*
 * Holds knowledge-graph nodes and the relations linking them, with display flags, a time range
 * defaulting to "month", and two fixed read-only strings.
 */
package com.renvivex.eclass.studentzone.vo.zone

import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation

//知识关系图VO
class KnowledgeGraphWebviewVO {
    // 知识图谱数据
    var classNodeList = listOf<KnowledgeChartItem>()
    var nodeLineList = listOf<KnowledgeRelation>()
    var isAllKnowledge: Boolean = false
    var isFullScreen: Boolean = true
    var currentTime = "month"
    val agentType = "android"
    val theme = "dark"
}
