package com.renvivex.eclass.studentzone.repository.model

/**
 * A mark is keyed by taskId plus questionId together; it starts false.
 */
class TaskMarkCache {
    var taskId: String = ""
    var questionId: String = ""
    var mark: Boolean = false
}
