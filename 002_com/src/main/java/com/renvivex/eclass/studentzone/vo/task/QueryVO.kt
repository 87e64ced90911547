/*
 * One query against a target, tagged with an integer comment type.
 */
package com.renvivex.eclass.studentzone.vo.task

data class QueryVO(
        var targetId: String,
        var content: String = "",
        var commentType: Int,
        val userId: String? = null
) {
    /**
     * Candidate commentType values; these are plain vals, not const.
     */
    companion object {
        val TYPE_EXAM = 1
        val TYPE_FILE = 2
        val TYPE_FEED_BACK = 3
    }
}
