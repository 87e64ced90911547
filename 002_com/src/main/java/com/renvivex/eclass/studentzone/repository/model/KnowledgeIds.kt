package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 领取完整版卡片的知识点ID请求体
 */
data class KnowledgeIds(var uids:List<String>)
