/*
 * Data class for one review entry; only knowledgeMastery lacks a default, so callers must always
 * pass it.
 */
package com.renvivex.eclass.studentzone.vo.zone

data class WeakKnowledgeReviewItemVO(
        var taskName: String = "",
        var knowledgeId: String = "",
        var subject: String = "",
        var stage: String = "",
        var knowledgeMastery: Float
)
