/*
 * Models one page of question results: the question list plus paging counters and the sort
 * descriptors applied to it. Each Content is a Room entity in the "superiorQuestions" table and
 * carries a nested Detail with the question text, answer and options. Content defines equals,
 * hashCode and toString by hand over the same seven fields.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

data class SuperiorQuestions(
    var content: List<Content> = emptyList(),
    var totalPages: Int = 0,
    var totalElements: Int = 0,
    var last: Boolean = false,
    var number: Int = -1,
    var size: Int = 0,
    var first: Boolean = false,
    var numberOfElements: Int = 0,
    var sort: List<Sort> = emptyList(),
) {
    data class Sort(
        val direction: String,
        val property: String,
        val ignoreCase: Boolean,
        val nullHandling: String,
        val ascending: Boolean,
        val descending: Boolean,
    )

    @Entity(tableName = "superiorQuestions")
    class Content {
        /**
         * Room assigns a fresh key on insert when this is left at 0L.
         */
        @PrimaryKey(autoGenerate = true)
        var dbPrimaryKey: Long = 0L// 数据库主键
        var exhibitAnswer: Boolean = false//当前题是否已经讲解答案
        var taskId: String = ""
        var questionOrder: Int = -1//题目顺序
        var flagType: Int = -1// 题目类型
        var flagName: String = ""
        var graspStatus: Int = -1//掌握还是错误
        var wrongQuestionId: String = ""
        var questionDetail: Detail = Detail()

        // dbPrimaryKey and exhibitAnswer are not part of equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes rejects null and non-Content objects before the cast
            // below.
            if (javaClass != other?.javaClass) return false
            other as Content
            if (taskId != other.taskId) return false
            if (questionOrder != other.questionOrder) return false
            if (flagType != other.flagType) return false
            if (flagName != other.flagName) return false
            if (graspStatus != other.graspStatus) return false
            if (wrongQuestionId != other.wrongQuestionId) return false
            // Detail is a data class, so this compares all its fields, including the options list
            // element by element.
            if (questionDetail != other.questionDetail) return false
            return true
        }

        override fun hashCode(): Int {
            // Uses the same fields as equals, so equal contents hash alike even if their keys
            // differ. With defaults: "" hashes to 0, questionOrder gives -1, then flagType gives
            // 31 * -1 + -1 = -32.
            var result = taskId.hashCode()
            result = 31 * result + questionOrder
            result = 31 * result + flagType
            result = 31 * result + flagName.hashCode()
            result = 31 * result + graspStatus
            result = 31 * result + wrongQuestionId.hashCode()
            result = 31 * result + questionDetail.hashCode()
            return result
        }

        override fun toString(): String {
            // Omits dbPrimaryKey and exhibitAnswer, matching equals.
            return "Content(taskId='$taskId', questionOrder=$questionOrder, flagType=$flagType, flagName='$flagName', graspStatus=$graspStatus, wrongQuestionId='$wrongQuestionId', questionDetail=$questionDetail)"
        }

        /**
         * Every parameter has a default, which lets Content build its initial questionDetail with
         * Detail().
         */
        data class Detail(
            var uuid: String = "",
            var appCode: String = "",
            var body: String = "",
            var knowledge: String = "",
            var type: Int = -1,
            var answer: String = "",
            var answerType: String = "",
            var explain: String = "",
            var difficulty: Int = -1,
            var source: String = "",
            var options: List<Options> = emptyList(),
        ) {
            data class Options(
                val option: String,
                val body: String,
            )
        }
    }
}
