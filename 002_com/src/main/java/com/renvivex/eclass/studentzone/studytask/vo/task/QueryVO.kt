/*
 * Data class for one question, giving its target, text and comment type.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

//提问的VO类
data class QueryVO(var targetId: String, var content: String = "",
                   var commentType: Int, val userId: String? = null) {
    /**
     * The codes are private vars read only through the getters, which return 1, 2 and 3.
     */
    companion object {
        private var TYPE_EXAM = 1
        private var TYPE_FILE = 2//素材
        private var TYPE_FEED_BACK = 3

        fun getTYPE_EXAM(): Int {
            return TYPE_EXAM
        }

        fun getTYPE_FILE(): Int {
            return TYPE_FILE
        }

        fun getTYPE_FEED_BACK(): Int {
            return TYPE_FEED_BACK
        }
    }
}
