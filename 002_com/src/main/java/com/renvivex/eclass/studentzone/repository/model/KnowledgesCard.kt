/*
 * Describes a knowledge card: its name, id, image URL, and a mutable list of KnowledgeDetial
 * entries that form its detailed explanation.
 */
package com.renvivex.eclass.studentzone.repository.model

class KnowledgesCard {

    /**
     * 知识点名称
     */
    val name: String = ""

    /**
     * 知识点id
     */
    val id: String = ""

    /**
     *  图片链接
     */
     val imgUrl: String = ""

    /**
     *  详细解析
     */
    val detail: MutableList<KnowledgeDetial> = mutableListOf()

}
