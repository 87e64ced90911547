/*
 * Carries one query: the target it is about, its text, a comment type code and an optional user
 * id.
 */
package com.renvivex.eclass.studentzone.exercise.vo.task

data class QueryVO(
    var targetId: String,
    var content : String = "",
    var commentType: Int,// TYPE_EXAM, TYPE_FILE or TYPE_FEED_BACK
    val userId: String? = null,
) {
    /**
     * The codes 1, 2 and 3 are the values meant for commentType.
     */
    companion object {
        val TYPE_EXAM = 1
        val TYPE_FILE = 2
        val TYPE_FEED_BACK = 3
    }
}
