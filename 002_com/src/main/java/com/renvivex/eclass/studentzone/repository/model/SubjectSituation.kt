/*
 * Bundles four sections, material tasks, answers, review and interaction, plus radar data scoring
 * self against class in those same four areas. All fields except caution are vals fixed at their
 * initializers.
 */
package com.renvivex.eclass.studentzone.repository.model

class SubjectSituation {
    val material = TaskSituation()
    val answer = AnswerSituation()
    val review = ReviewSituation()
    val interact = InteractSituation()
    val radar = RadarData()

    class RadarData {
        val material = RadarItem()
        val answer = RadarItem()
        val review = RadarItem()
        val interact = RadarItem()
    }

    class RadarItem {
        /**
         * Both radar scores default to 1, unlike the situation counts, which default to 0.
         */
        val self: Int = 1 // 自己
        /**
         * Renames the JVM getter to getClass_2, so Java callers use that name.
         */
        @get:JvmName("getClass_2")
        val class_: Int = 1// 班级得分
    }

    class TaskSituation {
        val finishTaskNum: Int = 0 // 完成任务数量
        val unFinishTaskNum: Int = 0 // 未完成任务数量
    }

    class InteractSituation {
        val level: Int = 0
    }

    class AnswerSituation {
        val correctRate: Int = 0
        val finishTaskNum: Int = 0
        val unFinishTaskNum: Int = 0
        /**
         * The only mutable field in these classes; it can be replaced with another Caution.
         */
        var caution: Caution = Caution()

        class Caution {
            val questionOrder: Int = 0 // 漏字第几个
            val wrongStuNum: Int = 0 // 涉及学生数
            val taskName: String = "" // 任务名
            val taskId: String = "" // 任务id
            val cautionType: String = ""
        }
    }

    class ReviewSituation {
        val graspQuestionNum: Int = 0
        val unGraspQuestionNum: Int = 0
    }
}
