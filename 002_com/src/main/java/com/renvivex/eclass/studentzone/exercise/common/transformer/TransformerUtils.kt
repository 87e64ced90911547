/*
 * Converts a RecommendAnswerModel into the RecommendAnswerVO shown for one question. Missing text
 * fields become empty strings and a missing correct flag becomes false, so these view fields never
 * hold null.
 */
package com.renvivex.eclass.studentzone.exercise.common.transformer

import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.repository.model.RecommendAnswerModel

class TransformerUtils {

    companion object {

        fun buildRecommendAnswerVO(model: RecommendAnswerModel,
                                   userId: String?,
                                   questionId: String): RecommendAnswerVO {
            return RecommendAnswerVO().apply {
                this.questionId = questionId
                recordId = model.recordId ?: ""
                studentId = model.studentId ?: ""
                answerUrl = model.answerProcess ?: ""
                // The like count is the number of praising students. isLike is the result of the
                // model's containsUser check for userId, and userId may be null.
                likeCount = model.praiseStudents.size
                studentName = model.studentName ?: ""
                isLike = model.containsUser(userId)
                remarkTip = model.remark
                correctStatus = model.answerRate
                teacherAvatar = model.teacherUrl
                teacherName = model.teacherName ?: ""
                correct = model.correct ?: false
                answerProcessList = model.answerProcessList
                // The emotion content and URL are set only when a teacher emotion comment exists.
                // Otherwise they keep the view object's initial values.
                model.teacherEmotionComment?.let { value ->
                    emotionContent = value.content ?: ""
                    emotionUrl = value.emotionUrl ?: ""
                }
            }
        }

    }

}
