/*
 * A subsection's optional id and name, plus an untyped list of names.
 */
package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

@Keep
data class Subsection(
    var id: String?,
    var name: String?,
    var names: List<Any>?
)
