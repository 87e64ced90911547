/*
 * Exposes the student area's exercise and exam server calls as Flowables. These cover exam detail,
 * status and timing, answer commits and caching, wrong questions and their reasons, reports and
 * statistics, recommended answers, knowledge cards and question queries. Methods that take only
 * ids pass them straight to the service, while methods that take an object first turn it into a
 * JSON body. Reads mostly go through getNetworkBoundData, and commits and status changes mostly go
 * through getNetworkData. No method holds state, so calls can be made in any order.
 */
package com.renvivex.eclass.studentzone.exercise.repository

import com.google.gson.Gson
import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.exercise.vo.task.QueryQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QueryVO
import com.renvivex.eclass.studentzone.repository.BaseRepository
import com.renvivex.eclass.studentzone.repository.model.AnswerPraise
import com.renvivex.eclass.studentzone.repository.model.CommitStartModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard
import com.renvivex.eclass.studentzone.repository.model.LimitedTimeLeft
import com.renvivex.eclass.studentzone.repository.model.QueryModel
import com.renvivex.eclass.studentzone.repository.model.ReDoAnswer
import com.renvivex.eclass.studentzone.repository.model.RecommendWrapModel
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.task.QuestionAnalyseDetail
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory

import io.reactivex.Flowable

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Each method builds a call through WebServiceFactory and wraps it in a Flowable using one of the
 * BaseRepository helpers. Bodies are Gson JSON sent with jsonMediaType.
 */
class ExerciseRepository : BaseRepository() {

    fun fetchExamDetail(taskId: String): Flowable<ExamDetail> {
        return getNetworkBoundData(WebServiceFactory.instance.getExamDetail(taskId))
    }

    fun updateExamStatus(taskId: String): Flowable<Void> {
        return getNetworkData<Void>(WebServiceFactory.instance.updateExamStatus(taskId))
    }

    fun commitExamAnswer(taskId: String): Flowable<CommitStartModel> {
        return getNetworkData(WebServiceFactory.instance.commitExamAnswer(taskId))
    }

    fun getTeacherRemark(questionId: String): Flowable<TeacherRemark> {
        return getNetworkBoundData(WebServiceFactory.instance.getTeacherRemark(questionId))
    }

    fun getTimeLeft(taskId: String): Flowable<LimitedTimeLeft> {
        return getNetworkBoundData(WebServiceFactory.instance.getTimeLeft(taskId))
    }

    /**
     * Null or blank subject, grade and keyword are sent as empty strings, while null start and end
     * times are passed on as null. The service takes startTime before endTime, the reverse of this
     * method's parameter order, so a caller must give endTime fourth and startTime fifth. from and
     * count are passed last, in that order.
     */
    fun getWrongQuestions(
        from: Int,
        subjectId: String?,
        gradeId: String?,
        endTime: Int?,
        startTime: Int?,
        keyWord: String?,
        count: Int
    ): Flowable<WrongQuestions> {
        return getNetworkBoundData(
            WebServiceFactory.instance.getWrongQuestions(
                if (subjectId.isNullOrBlank()) "" else subjectId,
                if (gradeId.isNullOrBlank()) "" else gradeId,
                startTime,
                endTime,
                if (keyWord.isNullOrBlank()) "" else keyWord,
                from,
                count
            )
        )
    }

    fun commitRedoAnswer(answer: ReDoAnswer): Flowable<Void> {
        // Builds the same JSON body as cacheExamAnswer, using the two-argument create form instead
        // of toRequestBody.
        var requestBody = RequestBody.create(jsonMediaType, Gson().toJson(answer))
        return getNetworkData(
            WebServiceFactory.instance
                .commitRedoAnswer(requestBody)
        )
    }

    fun updateQuestionStatus(questionId: String): Flowable<Any> {
        return getNetworkData(
            WebServiceFactory.instance
                .updateQuestionStatus(questionId)
        )
    }


    fun getWrongAnswerReasons(): Flowable<List<WrongAnswerReason>> {
        // The reasons come from the general question-type lookup, chosen by the fixed key
        // ERRORQUESTION.
        return getNetworkBoundData(WebServiceFactory.instance.getQuestionsTypes("ERRORQUESTION"))
    }


    fun getExerciseReportBaseInfo(taskId: String): Flowable<ExerciseReportBaseInfo> {
        return getNetworkBoundData(
            WebServiceFactory.instance.getExerciseReportBaseInfo(taskId)
        )
    }

    fun getAnswerCorrectResults(taskId: String): Flowable<List<AnswerCorrectResult>> {
        return getNetworkBoundData(WebServiceFactory.instance.getAnswerCorrectResult(taskId))
    }

    fun getExerciseResultDetails(taskId: String): Flowable<List<ExerciseItemDetail>> {
        return getNetworkBoundData(WebServiceFactory.instance.getExerciseResultDetail(taskId))
    }

    fun getExerciseStatistics(taskId: String): Flowable<List<ExerciseStatisticModel>> {
        return getNetworkBoundData(
            WebServiceFactory.instance.getExerciseStatistics(taskId)
        )
    }

    /**
     * Any object is accepted. Gson writes whatever fields its runtime class has, so the caller
     * decides the shape of the body.
     */
    fun commitErrorReason(reason: Any): Flowable<Void> {
        var requestBody = RequestBody.create(jsonMediaType, Gson().toJson(reason))
        return getNetworkData(WebServiceFactory.instance.commitErrorReason(requestBody))
    }

    fun cacheExamAnswer(examAnswer: ExamAnswer): Flowable<Unit> {
        // Unlike the other commits, this one yields Flowable<Unit>, so a subscriber gets Unit
        // values and not Void.
        val requestBody = Gson().toJson(examAnswer).toRequestBody(jsonMediaType)
        return getNetworkData(WebServiceFactory.instance.cacheExamAnswer(requestBody))
    }

    //已读
    fun markReadRecommendAnswer(taskId: String, recordId: String): Flowable<Void> {
        // Both ids go to the service as separate arguments, and no body is sent.
        return getNetworkData(WebServiceFactory.instance.markReadRecommendAnswer(taskId, recordId))
    }

    //点赞
    fun updateRecommendStatus(taskId: String, praise: AnswerPraise): Flowable<Void> {
        // The task id travels as its own argument and the praise object as the JSON body.
        val body = RequestBody.create(jsonMediaType, Gson().toJson(praise))
        return getNetworkData(
            WebServiceFactory.instance.updateRecommendStatus(taskId, body)
        )
    }

    fun getKnowledgesCard(knowledgeId: String): Flowable<KnowledgesCard> {
        return getNetworkBoundData(WebServiceFactory.instance.getKnowledgesId(knowledgeId))
    }

    fun commitQueryQuestion(query: QueryVO): Flowable<Void> {
        // The QueryVO is sent on its own here, whereas getQueryQuestion first wraps it in a
        // QueryQuestionVO.
        var body = RequestBody.create(jsonMediaType, Gson().toJson(query))
        return getNetworkBoundData(
            WebServiceFactory.instance.commitQueryQuestion(body)
        )
    }

    fun markQuerySolved(resId: String): Flowable<Void> {
        // Goes through getNetworkBoundData, unlike most status updates here. markQueryUnSolved
        // does the same for the opposite state.
        return getNetworkBoundData(
            WebServiceFactory.instance.markQuerySolved(resId)
        )
    }

    fun markQueryUnSolved(resId: String): Flowable<Void> {
        return getNetworkBoundData(
            WebServiceFactory.instance.markQueryUnSolved(resId)
        )
    }

    fun getAssistantAnalysis(uid: String): Flowable<QuestionAnalyseDetail> {
        return getNetworkBoundData(
            WebServiceFactory.instance.getAssistantAnalysis(uid)
        )
    }

    /**
     * A read that goes through getNetworkData, unlike most reads in this class.
     */
    fun getRecommendStatus(taskId: String, questionId: String): Flowable<RecommendWrapModel> {
        return getNetworkData(
            WebServiceFactory.instance.getRecommendStatus(taskId, questionId)
        )
    }


    fun getQueryQuestion(query: QueryVO): Flowable<List<QueryModel>> {
        // Each let hands its result to the next step: the query is added to the params of a new
        // QueryQuestionVO, that object is serialized to JSON, posted to the service, and the call
        // is wrapped by getNetworkBoundData. Example: one QueryVO q gives a request whose params
        // hold q after whatever a fresh QueryQuestionVO already contains.
        return QueryQuestionVO().apply {
            params.add(query)
        }.let {
            RequestBody.create(jsonMediaType, Gson().toJson(it))
        }.let {
            WebServiceFactory.instance.getQueryQuestion(it)
        }.let {
            getNetworkBoundData(it)
        }
    }

}
