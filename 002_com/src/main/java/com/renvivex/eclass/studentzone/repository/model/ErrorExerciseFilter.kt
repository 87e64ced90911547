/*
 * Groups nullable book, chapter, grasp-type and flag-type filters, and is Serializable so Java
 * serialization can write it as one object.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.io.Serializable

class ErrorExerciseFilter(
    var bookId: String?,
    var chapterId: String?,
    var graspType: Int?,
    var flagType: Int?,
) : Serializable
