/*
 * Holds one teacher's remark: correct rate, name, photo URL, text and an optional emotion comment.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.Expose

class TeacherRemark( ) {
    var correctRate = 0
    var teacherName  = ""
    var photoUrl  = ""
    var remark = ""
    var teacherEmotionComment: Emotion? = null

    @Expose(serialize = false, deserialize = false)
    var questionId  = ""
}
