package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 小结领取知识卡使用的实体（含有userId）
 */

class Knowledge(
    val uid: String? = null,
    val hasKnowledgeCard: Boolean = true,
    val parentId: String? = "",
    val child: Boolean = false,
    var knowledge: String = "",
    var knowledgeId: String? = null
)
