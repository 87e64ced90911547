/*
 * Builds a RecommendAnswerVO from a RecommendAnswerModel for one question, turning nullable model
 * strings into empty strings and filling viewer-specific fields such as like state.
 */
package com.renvivex.eclass.studentzone.common.transformer

import com.renvivex.eclass.studentzone.repository.model.RecommendAnswerModel
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

class TransformerUtils {
    companion object {
        @JvmStatic
        fun convertToRecommendAnswerVO(it: RecommendAnswerModel, userId: String?, questionId: String): RecommendAnswerVO {
            val recommendAnswer = RecommendAnswerVO()
            recommendAnswer.questionId = questionId
            // Null ids, names and the answer URL become empty strings; a null correct flag becomes
            // false.
            recommendAnswer.recordId = it.recordId ?: ""
            recommendAnswer.studentId = it.studentId ?: ""
            recommendAnswer.answerUrl = it.answerProcess ?: ""
            // Like count is the size of praiseStudents, e.g. three entries give 3; isLike comes
            // from containsUser with the possibly null userId.
            recommendAnswer.likeCount = it.praiseStudents.size
            recommendAnswer.studentName = it.studentName ?: ""
            recommendAnswer.isLike = it.containsUser(userId)
            recommendAnswer.remarkTip = it.remark
            recommendAnswer.correctStatus = it.answerRate
            recommendAnswer.teacherAvatar = it.teacherUrl
            recommendAnswer.teacherName = it.teacherName ?: ""
            recommendAnswer.isCorrect = it.correct ?: false
            recommendAnswer.answerProcessList = it.answerProcessList
            // Emotion fields are written only when a teacher comment exists; otherwise the VO
            // keeps its own defaults.
            if (it.teacherEmotionComment != null) {
                recommendAnswer.emotionContent = it.teacherEmotionComment?.content ?: ""
                recommendAnswer.emotionUrl = it.teacherEmotionComment?.emotionUrl ?: ""
            }
            return recommendAnswer
        }
    }
}
