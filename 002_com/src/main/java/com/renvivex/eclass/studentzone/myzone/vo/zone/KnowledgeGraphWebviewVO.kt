/*
 * Holds knowledge graph nodes and relations together with display settings. agentType and theme
 * are fixed, while the scope, full-screen flag, time range and lists can be changed.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation

class KnowledgeGraphWebviewVO {
    //是否全部知识图谱
    var isAllKnowledge: Boolean = false
    //客户端类型
    val agentType = "android"
    var isFullScreen: Boolean = true /*是否全屏展示*/
    var currentTime = "month"
    val theme = "dark"
    var classNodeList: List<KnowledgeChartItem> = emptyList()//节点列表
    var nodeLineList: List<KnowledgeRelation> = emptyList()//联系列表
}
