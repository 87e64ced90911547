/*
 * Read-only model of weak knowledge points, each with an answer count, rate, id and name.
 */
package com.renvivex.eclass.studentzone.repository.model

class WeakKnowledge {
    val answerNum: Int = 0
    val ungrasps: List<UngraspItem> = emptyList()

    class UngraspItem {
        val answerNum: Int = 0
        val rate: Int = 0
        val knowledgeId: String = ""
        val knowledgeName: String = ""
    }
}
