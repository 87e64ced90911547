/*
 * Describes one group activity report. Batch, name, subject, class and timing fields sit at the
 * top. groupTaskList holds one entry per group, and each entry's contributionList names the
 * members with their contribution values.
 */
package com.renvivex.eclass.studentzone.repository.model

class GroupReportModel {
    /**
     * 任务批id
     */
    var taskBatchId: String? = null
    /**
     * 小组活动名称
     */
    var taskName: String? = null
    /**
     * 课标
     */
    var learningClaim:String? = null

    /**
     * 学科编码
     */
    var subjectCode: String? = null
    /**
     * 小组活动发布时间
     */
    var createTime: Long = 0
    /**
     * 班级的id
     */
    var classId: String? = null
    /**
     * 班级名称
     */
    var className: String? = null
    /**
     * 平均用时
     */
    var averageTime: Int = 0

    /**
     * 课件关联的章节
     */
    var chapters: List<String?> = ArrayList()

    //小组信息
    //一个小组有多个成员
    var groupTaskList: List<GroupTask> = ArrayList()

    /**
     * One member's share in a group; contribution starts at zero, while name and id start null.
     */
    class Contribution {
        /**
         * 该学生在小组中的贡献值
         */
        var contribution = 0

        /**
         * 该学生的名字
         */
        var studentName: String? = null

        /**
         * 该学生的id
         */
        var studentId: String? = null
    }

    /**
     * One group's result card. finishStatus starts at 0 and assessLeve at the string "0", which
     * the inline comment maps to the lowest level. usedTime is a string, not a number.
     */
    class GroupTask {
        /**
         * 资源id
         */
        var courseId: String? = null

        /**
         * 小组卡片id：groupTaskId
         */
        var groupTaskId: String? = null

        /**
         * 小组id
         */
        var groupId: String? = null

        /**
         * 小组名称
         */
        var groupName: String? = null

        /**
         * 完成任务耗时
         */
        var usedTime: String? = null

        /**
         * 完成状态
         */
        var finishStatus = 0

        /**
         * 完成质量
         */
        var assessLeve = "0" //小组整体的完成质量等级；“1”为优秀，“2”为良好，“3”为及格，“0”为不及格
        //小组成员及其贡献
        var contributionList: List<Contribution> = ArrayList()
    }
}
