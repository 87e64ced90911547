/*
 * Holds one knowledge point's chart data: answer count and correct rate, each with a level value,
 * a frequent-error flag, related students and unpractised knowledge points. Nothing in the class
 * writes these properties, and their setters are private or absent. Any value other than the
 * defaults (empty strings, zero, false, empty lists) must therefore be set reflectively, for
 * example by a JSON mapper.
 */
package com.renvivex.eclass.studentzone.repository.model

class KnowledgeChartItem {


    /**
     * 知识点下 学生列表
     */
    class StudentInfo {
        val studentId: String = ""
        val studentNamestudentId: String = ""
    }

    class KnowledgeItem {
        val knowledgeId: String = ""
        val knowledgeName: String = ""
    }


    /**
     *  知识点ID
     */
    val knowledgeId: String = ""

    /**
     *  知识点名称
     */
    val knowledgeName: String = ""

    /**
     * 知识点（作答题目数量Level）
     */
    var answerNumLevel: Int = 0
        /**
         * The private setter means code outside this class cannot change the level.
         */
        private set

    /**
     * 知识点（作答题目数量）
     */
    var answerNum: Int = 0
        private set

    /**
     * 知识点（作答题目正确率Level）
     */
    var correctRateLevel: Int = 0
        private set


    /**
     * 知识点（作答题目正确率）
     */
    var correctRate: Int = 0
        private set

    /**
     * 是否高频错知识点（true:是 / false:不是）
     */
    var frequent: Boolean = false
        private set

    /**
     * 知识点下 学生列表
     */
    val careStudentList: List<StudentInfo> = listOf()

    /**
     * 未练习的知识点列表
     */
    val unPractices: List<KnowledgeItem> = listOf()

}
