/*
 * Holds up to five optional share cards, each carrying counts and three lists of subject values.
 */
package com.renvivex.eclass.studentzone.repository.model

data class ShareCardsInfo(
    val card1: ShareCardInfo? = null,
    val card2: ShareCardInfo? = null,
    val card3: ShareCardInfo? = null,
    val card4: ShareCardInfo? = null,
    val card5: ShareCardInfo? = null
) {
    /**
     * As an inner class, each card needs an existing ShareCardsInfo instance; its three lists have
     * no defaults and must be supplied.
     */
    inner class ShareCardInfo(
        val answerNum: Int? = null,
        val materialNum: Int? = null,
        val studyTime: Int? = null,
        val overRate: Int? = null,
        val historyStarNum: Int? = null,
        val weekStarNum: Int? = null,
        val outstanding: List<SubjectMsg>,
        val superior: List<SubjectMsg>,
        val subjectDetails: List<SubjectMsg>
    )

    inner class SubjectMsg(
        val subjectCode: String,
        val subjectName: String,
        val value: Int
    )
}
