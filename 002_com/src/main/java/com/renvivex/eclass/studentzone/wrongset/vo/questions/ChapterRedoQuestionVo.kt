/*
 * Holds one chapter's redo data: a page of question entries, the chapter's wrong-question count,
 * and errorState, which defaults to STATE_LOAD (0); the companion constants name the load, refresh
 * and load-more modes.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.questions

/**
 * 章节重做习题返回树状结构的数据
 */
class ChapterRedoQuestionVo {
    /**
     * 试题列表数据
     */
    var entry: QuestionsVO.Entity = QuestionsVO.Entity()

    /**
     * 章节的错题数量
     */
    var count = 0

    /**
     * 错题集的加载方式
     */
    var errorState = 0

    companion object {
        /**
         * 普通加载方式
         */
        const val STATE_LOAD = 0

        /**
         * 刷新加载方式
         */
        const val STATE_REFRESH = 1

        /**
         * 加载更多方式
         */
        const val STATE_LOAD_MORE = 2
    }
}
