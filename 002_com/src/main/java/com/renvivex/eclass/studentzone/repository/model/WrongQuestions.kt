package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * With the defaults, an instance is an empty page; number starts at -1 rather than 0, so an
 * unfilled page differs from page zero.
 */
data class WrongQuestions(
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
        val descending: Boolean
    )

    /**
     * The no-argument constructor and var fields let Room create the object and then set each
     * column.
     */
    @Entity(tableName = "wrongQuestions")
    class Content() {
        /**
         * Left at 0 on insert so Room assigns the key. equals and hashCode ignore it, so a row
         * read back equals an unsaved copy that has the same fields.
         */
        @PrimaryKey(autoGenerate = true)
        var dbPrimaryKey: Long = 0//数据库的主键
        var exhibitAnswer:Boolean=false

        var redo: Boolean = false

        var taskId: String = "" // 题所属的习题的id
        var questionOrder: Int = -1//顺序id

        var flagType: Int =
            -1//做题状态
        var errorNote: String = ""// 作笔记的
        var graspStatus: Int = -1//是否掌握

        var wrongQuestionId: String = ""// 做题日志id

        var firstAnswer: String = ""
        var redoAnswer: String = ""

        var questionKnowledge: List<Knowledge> = emptyList()
        var questionDetail: Detail = Detail()

        data class Knowledge(
            val knowledge: String,
            val child: Boolean = false
        )

        data class Detail(
            var uuid: String = "",
            var appCode: String = "",
            var body: String = "",
            var order: Int = -1,
            var type: Int = -1,
            var answer: String = "",
            var explain: String = "",
            var aiQuestion: Int = 0,
            val originUid: String = "",
            var options: List<Options> = emptyList()
        ) {
            data class Options(
                val option: String,
                val body: String
            )
        }

        /**
         * Compares every field except dbPrimaryKey. questionDetail and questionKnowledge compare
         * by value, because they are a data class and a list of data classes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Content

            if (taskId != other.taskId) return false
            if (questionOrder != other.questionOrder) return false
            if (flagType != other.flagType) return false
            if (errorNote != other.errorNote) return false
            if (graspStatus != other.graspStatus) return false
            if (wrongQuestionId != other.wrongQuestionId) return false
            if (firstAnswer != other.firstAnswer) return false
            if (redoAnswer != other.redoAnswer) return false
            if (redo != other.redo) return false
            if (questionKnowledge != other.questionKnowledge) return false
            if (questionDetail != other.questionDetail) return false
            if (exhibitAnswer != other.exhibitAnswer) return false

            return true
        }

        /**
         * Builds a 31-multiplier hash over the fields that equals checks, except exhibitAnswer.
         * Records that are equal still hash alike, because every hashed field is also compared.
         * Example: an empty taskId hashes to 0, so with questionOrder -1 the result after the
         * second step is 31 * 0 + -1 = -1.
         */
        override fun hashCode(): Int {
            var result = taskId.hashCode()
            result = 31 * result + questionOrder
            result = 31 * result + flagType
            result = 31 * result + errorNote.hashCode()
            result = 31 * result + graspStatus
            result = 31 * result + wrongQuestionId.hashCode()
            result = 31 * result + firstAnswer.hashCode()
            result = 31 * result + redoAnswer.hashCode()
            result = 31 * result + redo.hashCode()
            result = 31 * result + questionKnowledge.hashCode()
            result = 31 * result + questionDetail.hashCode()
            return result
        }
        /**
         * Prints dbPrimaryKey even though equals ignores it, so two equal records can print
         * differently.
         */
        override fun toString(): String {
            return "Content(dbPrimaryKey=$dbPrimaryKey, taskId='$taskId', questionOrder=$questionOrder, flagType=$flagType, errorNote='$errorNote', graspStatus=$graspStatus, wrongQuestionId='$wrongQuestionId', firstAnswer='$firstAnswer', redoAnswer='$redoAnswer', redo=$redo, questionKnowledge=$questionKnowledge, questionDetail=$questionDetail,exhibitAnswer=$exhibitAnswer)"
        }
    }

}
