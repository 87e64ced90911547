/*
 * Serializable knowledge-point item whose knowledge text holds a name or a description, depending
 * on which list shows it.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import java.io.Serializable

class KnowledgeVO(
    val uid: String? = null,
    val hasKnowledgeCard: Boolean = true,
    val parentId: String? = "",
    val child: Boolean = false,
    // knowledge字段被复用。在知识点列表中为 知识点名称， 在知识点树中为知识点描述，在自适应列表中为二级知识点名称
    var knowledge: String = "",
    // 知识点id
    var knowledgeId : String? = null
) : Serializable
