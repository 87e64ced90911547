/*
 * Wraps a list of recommended answers that starts empty.
 */
package com.renvivex.eclass.studentzone.repository.model

class RecommendWrapModel {
    var recommendAnswer: List<RecommendAnswerModel> = arrayListOf()
}
