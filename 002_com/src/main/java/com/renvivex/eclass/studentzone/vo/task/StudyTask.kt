/*
 * Holds one page of study tasks together with the filter options shown alongside them, each task
 * carrying its subject, type, attached resources and progress counters. Tasks are looked up by id
 * in the items list, and chosen filter options become a comma-separated value string.
 */
package com.renvivex.eclass.studentzone.vo.task

data class StudyTask(
    var page: Int = -1,
    var last: Boolean = false,
    var filter: Filter = Filter(),
    var items: ArrayList<Item> = arrayListOf()
) {

    data class Item(
        var type: Type = Type(),
        var subject: Subject = Subject(),
        var ens: ArrayList<Assert> = arrayListOf(),
        var materials: ArrayList<Assert> = arrayListOf(),
        var taskId: String = "0",
        var taskName: String = "",
        var createTime: Long = 0,
        var taskTime: Int = 0,
        var fileNum: Int = 0,
        var videoNum: Int = 0,
        var voiceNum: Int = 0,
        var photoNum: Int = 0,
        var enNum: Int = 0,
        var materialNum: Int = 0,
        var questionNum: Int = 0,
        var learningNum: Int = 0,
        var materialCompleteNum: Int = 0,
        var finishExercises: Boolean = false,
        var completeNum: Int = 0,
        var exercisesStatus: Int = 0,
        var learningClaim: String = "",
        var learningTarget: String = "",
        var paper: Boolean = false
    )

    data class Subject(
        var name: String = "",
        var code: String = "",
        var id: Int = -1,
        var bgResId: Int = 0,
        var typeColor: Int = 0
    )

    data class Type(
        var id: Int = 0,
        var name: String = "",
        var color: Int = 0
    )

    /**
     * Link and name have no defaults, so each Assert must be built with both.
     */
    data class Assert(
        var link: String,
        var name: String,
        var type: Int = 0,
        var order: Int = 0,
        var uid: String = ""
    )

    /**
     * Inside Filter, the name Item means the nested option class, not the task Item.
     */
    data class Filter(
        var types: ArrayList<Item> = arrayListOf(),
        var subjects: ArrayList<Item> = arrayListOf(),
        var completes: ArrayList<Item> = arrayListOf()
    ) {
        // Only subjects is checked, so types and completes may still hold options when this
        // returns true.
        fun isEmpty(): Boolean {
            return subjects.size == 0
        }

        data class Item(
            val name: String,
            val value: String,
            var selected: Boolean = false
        )
    }

    /**
     * A linear scan by exact id match, so with duplicate ids the earliest item wins, and it
     * returns null when nothing matches.
     */
    fun findItem(taskId: String): Item? {
        for (item in items) {
            if (item.taskId == taskId) {
                return item
            }
        }
        return null
    }
}

/**
 * For options valued "1", "2" and "3" where only the first and last are selected, the result is
 * "1,3".
 */
fun List<StudyTask.Filter.Item>.selectedItems(): String {
    return filter { it.selected }.joinToString(",") { it.value }
}
