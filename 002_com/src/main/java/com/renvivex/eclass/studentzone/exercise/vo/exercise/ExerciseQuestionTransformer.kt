/*
 * Turns the query threads on a question into one QuestionVO describing the current user's own
 * query and the teacher's reply to it. Only the first QueryModel is read: the comment written by
 * the logged-in user supplies the query state, and that comment's last child supplies the teacher
 * fields. String resources are taken from the application context when the object is first used,
 * so that context must be available by then.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import android.content.res.Resources
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.QueryModel

object ExerciseQuestionTransformer {
    private val resources: Resources = InitContentProvider.getAppContext().resources
    /**
     * 问题交互转换
     *
     * @param queries 问题列表
     * @return 转换后的值对象
     */
    fun transform(queries: List<QueryModel>?): QuestionVO {
        val userId = UserRepository.getCurrentUserInfo()?.userId

        // No queries, or no logged-in user id, yields an empty QuestionVO rather than an error.
        if (queries.isNullOrEmpty() || userId.isNullOrBlank()) return QuestionVO()
        val teacher=resources.getString(R.string.teacher)

        val querVO = QuestionVO()
        val queryModel: QueryModel = queries.first()
        // targetId!! throws if the first query has no target id.
        val targetId = queryModel.targetId!!
        querVO.targetId = targetId
        val userComment = queryModel.comments?.find { it.user?.userId == userId }
        querVO.uid = userComment?.uid ?: ""
        // solved if status equals 1
        querVO.isSolved = userComment?.status == 1
        // commented if the user has a comment
        querVO.isCommented = userComment != null
        querVO.myQuery = userComment?.content
        userComment?.let {
            querVO.queryTime = SystemUtil.formatDateDot(it.createTime)
            // Starts from the comment's update time; a teacher reply below replaces it with the
            // reply's creation time.
            querVO.teacherCommentTime = SystemUtil.formatDateDot(it.updateTime)
            querVO.isPromotedByTeacher = it.praiseCount > 0
            // The last child is taken as the teacher's reply. A null or empty children list means no
            // feedback.
            val teacherComment = it.children?.lastOrNull()
            if (teacherComment != null) {
                querVO.isTeacherFeedBack = true
                val teacherName = teacherComment.user?.realName ?: ""
                querVO.teacherName = teacherName
                querVO.teacherName.replace(teacher,"")
                querVO.teacherAvatar = teacherComment.user?.photoUrl ?: ""
                querVO.teacherRemark = teacherComment.content ?: ""
                querVO.teacherCommentTime = SystemUtil.formatDateDot(teacherComment.createTime)
            }
        }
        return querVO
    }
}
