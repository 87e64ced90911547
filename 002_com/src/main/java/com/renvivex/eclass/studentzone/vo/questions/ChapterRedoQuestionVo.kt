/*
 * Mutable holder pairing a count and an error state with one question entity, plus constants for
 * load, refresh and load-more modes.
 */
package com.renvivex.eclass.studentzone.vo.questions

/**
 * 章节练习重做vo对象
 */
class ChapterRedoQuestionVo {

    var count = 0

    var errorState = 0

    /**
     * Starts as a fresh entity rather than null.
     */
    var entry = QuestionsVO.Entity()

    companion object {
        /**
         * 加载
         */
        const val STATE_LOAD = 0

        /**
         * 刷新
         */
        const val STATE_REFRESH = 1

        /**
         * 加载更多
         */
        const val STATE_LOAD_MORE = 2
    }
}
