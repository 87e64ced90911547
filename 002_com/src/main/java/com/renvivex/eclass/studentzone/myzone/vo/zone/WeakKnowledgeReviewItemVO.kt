package com.renvivex.eclass.studentzone.myzone.vo.zone

/**
 * 薄弱点复习 item vo对象
 *
 * @property taskName 任务名称
 * @property knowledgeId 知识点id
 * @property subject 学科
 * @property stage 阶段
 */
data class WeakKnowledgeReviewItemVO(
    var taskName: String =  "",
    var knowledgeId: String =  "",
    var subject: String =  "",
    var stage: String =  "",
    var knowledgeMastery: Float
)
