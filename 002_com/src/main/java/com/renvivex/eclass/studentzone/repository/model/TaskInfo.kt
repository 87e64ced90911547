/*
 * Room entity for table tasks with one row per taskId, carrying a task's summary counts, flags,
 * times and class info. Gson's SerializedName maps one JSON key whose spelling differs from its
 * property.
 */
package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity
import com.google.gson.annotations.SerializedName

/**
 * taskId is the primary key, so it is non-null with default ""; two instances left at that default
 * would share the same key.
 */
@Entity(tableName = "tasks", primaryKeys = ["taskId"])
class TaskInfo {

    class ClassInfo {
        var clazz: Int = 0
        var grade: Int = 0
        var id: String? = null
        var name: String? = null
    }

    var isCustomize: Boolean = false
    var isPendingCorrect: Boolean = false
    var photoNum = 0
    var questionNum = 0
    var videoNum = 0
    var voiceNum = 0
    var fileNum: Int = 0
    var learningNum = 0
    var completeRate: Float? = null
    var taskDifficulty = 0
    var taskName: String? = null
    var assistantTask = false
    var taskType = 0
    var paper: Boolean = false
    var studentPraise = 0
    var timelimited: Boolean = false
    var subjectCode: String? = null
    var finishExercisesNum = 0
    var classInfo: ClassInfo? = null
    var timeout = 0
    var readNum = 0
    var unsolvedProblemNum = 0
    var praise: Boolean = false
    var finishExercises: Boolean = false
    var hasAiQuestion: Boolean = false
    var taskId: String = ""
    var hasNewChanged: Boolean = false
    var publisher: String? = null
    var createTime: Long = 0
    var studentNum = 0
    var praiseRecord = 0
    var materialNum = 0
    var updateTime: Long = 0
    var exercisesStatus: Int = 0
    var chapterId: String? = null
    var subjectName: String? = null
    /**
     * Non-null with an empty default here, whereas TaskDetail keeps parentId nullable.
     */
    var parentId: String = ""
    var closeTaskTime: Long = 0
    /**
     * Maps the JSON key "materialComplateNum" onto this property; the key string must stay as it
     * is.
     */
    @SerializedName("materialComplateNum")
    var materialCompleteNum: Int = 0
    var completeNum = 0
    var enNum = 0
}
