/*
 * Pairs two knowledge points by id and name, with a relate symbol giving their order.
 */
package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 比较prekownledge
 */
class KnowledgeRelation {

    val knowledge1Id: String = ""
    val knowledge1Name: String = ""
    val knowledge2Name: String = ""
    val knowledge2Id: String = ""
    val relate: String = "" // "<" ">" "=" 含义依次为  知识点一是否在知识点二之前 之后 之内
}
