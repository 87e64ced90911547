/*
 * Carries an error type, note and question id for one question, plus a reason option and a
 * post-success flag that default to empty and true.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.Expose

class ErrorReason(
    var errorType: Int = 0,
    var errorNote: String = "",
    var questionId: String = "",
    //错因选项，默认空串
    @Expose(deserialize = false, serialize = false)
    var errorReason: String = "",
    @Expose(deserialize = false, serialize = false)
    var successPost: Boolean = true
)
