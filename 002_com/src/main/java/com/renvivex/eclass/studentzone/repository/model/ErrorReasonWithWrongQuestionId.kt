/*
 * Has the same fields as ErrorReason, except that wrongQuestionId takes the place of questionId
 * and there is no successPost flag.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.Expose

class ErrorReasonWithWrongQuestionId(
    var errorType: Int = 0,
    var errorNote: String = "",
    var wrongQuestionId: String = "",
    //错因选项，默认空串
    @Expose(deserialize = false, serialize = false)
    var errorReason: String = ""
)
