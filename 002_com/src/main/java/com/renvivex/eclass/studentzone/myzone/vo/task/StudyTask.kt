/*
 * Holds one page of study tasks, a last-page flag and the filter options shown with them. Callers
 * find a task by id through findItem, which scans the items list. Each item nests its subject,
 * type and attached assets, and Filter keeps three option lists whose entries carry a selected
 * flag.
 */
package com.renvivex.eclass.studentzone.myzone.vo.task

import java.util.ArrayList

data class StudyTask(
    var page: Int = -1,
    var last: Boolean = false,
    var filter: Filter = Filter(),
    var items: ArrayList<Item> = arrayListOf()
) {
    /**
     * Scans items in order and returns the first whose taskId matches exactly. Returns null when
     * nothing matches or the list is empty, and with duplicate ids the earlier item wins.
     */
    fun findItem(taskId: String): StudyTask.Item? {
        for (item in items) {
            if (item.taskId == taskId) {
                return item
            }
        }
        return null
    }

    /**
     * Every field has a default, so an Item can be built with no arguments; taskId defaults to
     * "0".
     */
    data class Item(
        var type: Type = Type(),
        var subject: Subject = Subject(),
        var ens: ArrayList<Assert> = arrayListOf(),
        var materials: ArrayList<Assert> = arrayListOf(),
        var taskId: String = "0",
        var taskName: String = "",
        var createTime: Long = 0L,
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
     * link and name have no defaults, so every Assert must be built with both.
     */
    data class Assert(
        var link: String,
        var name: String,
        var type: Int = 0,
        var order: Int = 0,
        var uid: String = ""
    )

    data class Filter(
        var types: ArrayList<Item> = arrayListOf(),
        var subjects: ArrayList<Item> = arrayListOf(),
        var completes: ArrayList<Item> = arrayListOf()
    ) {
        // Only the subject list decides whether the filter counts as empty
        fun isEmpty(): Boolean {
            return subjects.size == 0
        }

        // Not the same type as StudyTask.Item: name and value are fixed, and only selected can
        // change.
        data class Item(
            val name: String,
            val value: String,
            var selected: Boolean = false
        )
    }
}
