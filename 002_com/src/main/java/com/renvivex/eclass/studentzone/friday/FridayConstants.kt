/*
 * Holds the fixed strings used when reporting analytics through the fridayreport library.
 * FridayPropsKey lists property keys such as school, region and version fields, and
 * FridayEventProps lists per-event property names. FridayProsValue holds preset property values.
 * All of them are read statically through companion objects or an object, so nothing needs
 * constructing or initialising first. FridayUtil reads FridayPropsKey.systemVersion when it sets
 * its custom parameter in init.
 */
package com.renvivex.eclass.studentzone.friday

import com.renvivex.fridayreport.EventDefine

/**
 * FridayConstants has no instance members of its own; every constant is reached through its
 * companion, nested classes or nested object, e.g. FridayConstants.FridayPropsKey.systemVersion.
 */
class FridayConstants {

    companion object {
        /**
         * Lives on the outer companion, so callers read FridayConstants.defaultLabel without an
         * instance.
         */
        val defaultLabel = "全部"
    }

    // 属性键名
    class FridayPropsKey : EventDefine.EventProps() {
        /**
         * Keys are read off the class name, so no EventProps instance is created to reach them.
         * province, city and county escape the dollar sign so Kotlin keeps it literally instead of
         * starting a template, and each of those key strings begins with a dollar. releaseType and
         * questionDegree are private const here, so they are reachable only inside this companion.
         */
        companion object {
            // 学校编码
            val school = "school"

            // 课堂id
            val classroom = "classroom"

            // 选择学段
            val stage = "stage"

            // 用户类型
            val userType = "user_type"

            // 省
            val province = "\$province"

            // 市
            val city = "\$city"

            // 区
            val county = "\$county"

            // 是否参与班级关怀
            val bandCare = "band_care"

            // 成就勋章类型
            val achievementType = "achievement_type"

            // 发布的任务id
            val taskId = "task_id"

            // 发布类型
            private const val releaseType = "release_type"

            // 难易程度
            private const val questionDegree = "question_degree"

            // 课程（学科）
            val subject = "subject"

            // 知识点
            val knowledgePoin = "knowledge_poin"

            // 知识点学习时长
            val knowledgeDuration = "knowledge_duration"

            // 被观看的同学id
            val studentId = "student_id"

            // 回头看的观看时长
            val reviewDuration = "review_duration"

            // 错题人数
            val numWro = "num_wro"

            // 系统版本
            val systemVersion = "system_version"

            val easiclassModel = "easiclass_model"

            // 作业类型
            val workType = "work_type"

            // 设备内存大小
            val deviceRam = "device_ram"

            // 软件版本号
            val softwareVersion = "software_version"

        }
    }

    // 事件属性名称
    class FridayEventProps : EventDefine.EventProps() {
        /**
         * Event property names are read the same way as FridayPropsKey. taskId and subject hold
         * the same strings as there, and releaseType and questionDegree are public here.
         * wroSubmitEntry is private const and is reachable only inside this companion.
         */
        companion object {
            // 任务id
            val taskId = "task_id"

            // 发布类型
            val releaseType = "release_type"

            // 资源类型
            val resourceType = "resource_type"

            // 资源id
            val resourceId = "resource_id"

            // 资源是否已读
            val resourceWhetherRead = "resource_whether_read"

            // 题目难度
            val questionDegree = "question_degree"

            // 教材
            val textbook = "textbook"

            // 单元
            val chapter = "chapter"

            // 题目的类型
            val questionType = "question_type"

            // 习题的id
            val questionId = "question_id"

            // 学科
            val subject = "subject"

            // 订正错题入口
            private const val wroSubmitEntry = "wro_submit_entry"

            // 是否有新的消息
            val messageWhether = "message_whether"

            // 错题原因
            val wrongReason = "wrong_reason"

            // 错题的tab入口
            val wroTabEntry = "wro_tab_entry"

            // 用时
            val paperTime = "paper_time"

            // tab入口
            val tabEntry = "tab_entry"

            // 判断结果
            val judge = "judge"

            // 筛选条件
            val stuSelectCondition = "stu_select_condition"

            // 筛选入口
            val stuSelectEntry = "stu_select_entry"

            // AI讲题时长
            val aiExplainingExercisesDuration = "AI_explaining_exercises_duration"

            // 入口
            val accessEntry = "access_entry"

            // 通知入口
            val notificationEntry = "notification_entry"

            // 错误信息
            val errorMsg = "error_msg"

            // 错误页面url
            val errorUrl = "error_url"

            // 资源的播放时长
            val resourceDuration = "resource_duration"

            // 资源时间节点
            val resourceTimeNode = "resource_time_node"

            // 进度条时间节点
            val progressBarTimeNode = "progress_bar_time_node"

            // spkey类型
            val spkeyType = "spkey_type"

            // spkey值
            val keyValue = "key_value"
        }
    }

    /**
     * A plain object rather than an EventProps subclass; it holds preset values, not keys, read as
     * FridayConstants.FridayProsValue.firstValue.
     */
    object FridayProsValue {
        // 正常作业
        val firstValue = "正常作业"
        // 答题卡
        val secondValue = "答题卡"
    }

}
