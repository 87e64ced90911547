/*
 * Serializable knowledge-point record with an optional uid, parent id and id, plus child and
 * knowledge-card flags.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import java.io.Serializable

class KnowledgeVO(
    val uid: String? = null,
    val hasKnowledgeCard: Boolean = true,
    val parentId: String? = "",
    val child: Boolean = false,
    var knowledge: String = "",
    var knowledgeId : String? = null
) : Serializable
