/*
 * Fetches and submits exam, exercise, wrong-question and superior-question data through
 * WebServiceFactory.instance, passing each service call to getNetworkBoundData or getNetworkData
 * from BaseRepository. Objects sent to the server are turned by Gson into JSON request bodies. The
 * two question-list queries also pair the network call with a local Flowable read from
 * StudentDBHelper's question DAO. They do this only for the first unfiltered page, and only until
 * this instance has seen a successful response for that list; that response is then written back
 * to the DAO. Three volatile flags hold this per-instance state, one each for superior, wrong
 * (graspType 0) and grasped (graspType 1) lists.
 */
package com.renvivex.eclass.studentzone.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.repository.model.AnswerPraise
import com.renvivex.eclass.studentzone.repository.model.CacheExamAnswerResult
import com.renvivex.eclass.studentzone.repository.model.CommitStartModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.repository.model.PublishTaskRequest
import com.renvivex.eclass.studentzone.repository.model.ReDoAnswer
import com.renvivex.eclass.studentzone.repository.model.RecommendWrapModel
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class QuestionRepository : BaseRepository() {

  @Volatile
  private var dbWrongQuestionsRequired = true
  /**
   * Plays the same role as dbWrongQuestionsRequired, but for graspType 1 lists, which are cached
   * and cleared under DAO type 1.
   */
  @Volatile
  private var dbGraspQuestionsRequired = true
  // Empty local source used when the database cache is not consulted
  private val questionsLocalDataSource =
      Flowable.create<WrongQuestions>(FlowableOnSubscribe {
        it.onComplete()
      }, BackpressureStrategy.ERROR)

  /**
   * Gates the DAO read and write-back in getSuperiorQuestions; it is cleared after the first
   * successful unfiltered first-page response.
   */
  @Volatile
  private var dbSuperiorQuestionsRequired = true
  /**
   * Used as the local source for superior-question queries that skip the database; it completes at
   * once and emits nothing.
   */
  private val superiorQuestionsLocalDataSource =
      Flowable.create<SuperiorQuestions>(FlowableOnSubscribe {
        it.onComplete()
      }, BackpressureStrategy.ERROR)

  fun getExam(taskId: String): Flowable<ExamDetail> =
      getNetworkBoundData(WebServiceFactory.instance.getExamDetail(taskId))

  fun getExerciseStatistics(taskId: String): Flowable<List<ExerciseStatisticModel>> =
      getNetworkBoundData(WebServiceFactory.instance.getExerciseStatistics(taskId))

  fun getExerciseReportBaseInfo(taskId: String): Flowable<ExerciseReportBaseInfo> =
      getNetworkBoundData(WebServiceFactory.instance.getExerciseReportBaseInfo(taskId))

  fun getAnswerCorrectResult(taskId: String): Flowable<List<AnswerCorrectResult>> =
      getNetworkBoundData(WebServiceFactory.instance.getAnswerCorrectResult(taskId))

  fun getExerciseResultDetail(taskId: String): Flowable<List<ExerciseItemDetail>> =
      getNetworkBoundData(WebServiceFactory.instance.getExerciseResultDetail(taskId))

  fun updateExamStatus(taskId: String): Flowable<Void> =
      getNetworkData(WebServiceFactory.instance.updateExamStatus(taskId))

  /**
   * The answer is serialized with a new Gson instance into a JSON body of JSON_MEDIA_TYPE; the
   * other commit and publish methods follow the same pattern.
   */
  fun commitExamAnswer(answer: ExamAnswer): Flowable<CommitStartModel> =
      getNetworkData(
          WebServiceFactory.instance.commitExamAnswer(
              RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(answer))
          )
      )

  fun commitRedoExamAnswer(answer: ReDoAnswer): Flowable<Void> =
      getNetworkData(
          WebServiceFactory.instance.commitRedoAnswer(
              RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(answer))
          )
      )

  /**
   * reason is typed Any, so whatever object is passed is serialized by Gson as is; its shape is
   * not checked here.
   */
  fun commitErrorReason(reason: Any): Flowable<Void> =
      getNetworkData(
          WebServiceFactory.instance.commitErrorReason(
              RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(reason))
          )
      )

  fun getTeacherRemarkOfQuestion(questionId: String): Flowable<TeacherRemark> =
      getNetworkBoundData(WebServiceFactory.instance.getTeacherRemark(questionId))

  /**
   * Both type lookups call the same endpoint and differ only in the category string passed.
   */
  fun getSuperiorQuestionsTypes(): Flowable<List<WrongAnswerReason>> =
      getNetworkBoundData(WebServiceFactory.instance.getQuestionsTypes("OPTIMALQUESTION"))

  fun getWrongQuestionsTypes(): Flowable<List<WrongAnswerReason>> =
      getNetworkBoundData(WebServiceFactory.instance.getQuestionsTypes("ERRORQUESTION"))

  /**
   * The defaults request the first page of 10 with no filters, which is the only shape eligible
   * for the database cache. flagType -1 counts the same as null for that decision, but it is still
   * passed to the server unchanged.
   */
  fun getSuperiorQuestions(
      page: Int = 0,
      flagType: Int? = null,
      bookId: String? = null,
      chapterId: String? = null,
      size: Int = 10
  ): Flowable<SuperiorQuestions> {
    // Blank ids become null, so an empty string is neither sent as a filter nor able to block
    // caching.
    val finalBookId = if (bookId.isNullOrBlank()) null else bookId
    val finalChapterId = if (chapterId.isNullOrBlank()) null else chapterId
    // Example: getSuperiorQuestions() on a fresh repository gives true; page = 1 or bookId = "b1"
    // gives false, as does any call made after a successful cached refresh.
    val needDBOperation =
        dbSuperiorQuestionsRequired && page == 0 && finalBookId == null && finalChapterId == null && (flagType == null || flagType == -1)
    val localDataSource =
        if (needDBOperation) getDBSuperiorQuestions() else superiorQuestionsLocalDataSource
    // The DAO-backed Flowable is passed alongside the network call; getNetworkBoundData decides
    // how the two are combined.
    return getNetworkBoundData(
        WebServiceFactory.instance.getSuperiorQuestions(
            finalBookId,
            finalChapterId,
            flagType,
            page,
            size
        ).doOnNext {
            // Only successful responses to the cache-eligible query touch the database, so a
            // failed request leaves the flag set and the next unfiltered call reads the cache
            // again.
            if(needDBOperation && it.isSuccessful) {
                // Cleared before data is checked, so a successful response with null data also
                // ends cache use for this instance.
                dbSuperiorQuestionsRequired = false
                it.data?.let { wrongQuestions ->
                    StudentDBHelper.db?.questionDao()?.let { dao ->
                        if (wrongQuestions.content.isNullOrEmpty()) {
                            // An empty server list clears the cached superior questions, so a
                            // later DAO read returns nothing; a non-empty list goes to
                            // insertSuperiorQuestions.
                            dao.clearSuperiorQuestions()
                        } else {
                            dao.insertSuperiorQuestions(wrongQuestions.content)
                        }
                    }
                }
            }
        }, localDataSource
    )
  }

  /**
   * Emits exactly one SuperiorQuestions built from the DAO and then completes; if
   * StudentDBHelper.db is null, the list is empty.
   */
  private fun getDBSuperiorQuestions(): Flowable<SuperiorQuestions> =
      Flowable.create<SuperiorQuestions>(FlowableOnSubscribe {
          // run is called on a nullable receiver, so this is null when there is no database; only
          // the let below is skipped, and the emission still happens.
          StudentDBHelper.db?.questionDao().run {
              val contentList = ArrayList<SuperiorQuestions.Content>()
              this?.let { dao ->
                  contentList.addAll(dao.getSuperiorQuestions())
              }
              val questions = SuperiorQuestions()
              // number is -1 for an empty cache and 0 otherwise, so consumers can tell an empty
              // cache from cached rows without inspecting content.
              questions.number = if (contentList.isEmpty()) -1 else 0
              questions.content = contentList
              it.onNext(questions)
              it.onComplete()
          }
      }, BackpressureStrategy.BUFFER)

  /**
   * graspType selects the cache: 0 for wrong questions, 1 for grasped ones. Null or any other
   * value never uses the database. A non-blank questionTypes filter also disables caching.
   */
  fun getWrongQuestions(
      page: Int = 0,
      bookId: String? = null,
      chapterId: String? = null,
      flagType: Int? = null,
      graspType: Int? = null,
      questionTypes: String? = null,
      size: Int = 10
  ): Flowable<WrongQuestions> {
    val finalBookId = if (bookId.isNullOrBlank()) null else bookId
    val finalChapterId = if (chapterId.isNullOrBlank()) null else chapterId
    val finalQuestionTypes = if (questionTypes.isNullOrBlank()) null else questionTypes
    // Example: getWrongQuestions(graspType = 0) with other defaults is eligible on first use;
    // adding questionTypes = "x" or flagType = 2 makes it ineligible.
    val needWrongDBOperation =
        graspType == 0 && dbWrongQuestionsRequired && page == 0 && finalBookId == null && finalChapterId == null && finalQuestionTypes == null && (flagType == null || flagType == -1)
    val needGraspDBOperation =
        graspType == 1 && dbGraspQuestionsRequired && page == 0 && finalBookId == null && finalChapterId == null && finalQuestionTypes == null && (flagType == null || flagType == -1)
    // At most one of the two flags can be true, since they require different graspType values.
    val localDataSource = if (needWrongDBOperation) {
        getDBWrongQuestions()
    } else if (needGraspDBOperation) {
        getDBGraspQuestions()
    } else questionsLocalDataSource
    return getNetworkBoundData(
        WebServiceFactory.instance.getWrongQuestions(
            finalBookId,
            finalChapterId,
            graspType,
            flagType,
            finalQuestionTypes,
            page,
            size
        ).doOnNext {
            // Unlike getSuperiorQuestions, success is checked first here; failed responses change
            // neither a flag nor the cache.
            if(it.isSuccessful) {
                if (needWrongDBOperation) {
                    // Cleared before the data check, as in getSuperiorQuestions.
                    dbWrongQuestionsRequired = false
                    it.data?.let { wrongQuestions ->
                        StudentDBHelper.db?.questionDao()?.let { dao ->
                            if (wrongQuestions.content.isNullOrEmpty()) {
                                // The clear is scoped by type, so emptying the wrong list leaves
                                // cached type 1 rows alone; both types insert through the same
                                // insertWrongQuestions call.
                                dao.clearWrongQuestions(0)
                            } else {
                                dao.insertWrongQuestions(wrongQuestions.content)
                            }
                        }
                    }
                } else if (needGraspDBOperation) {
                    // Mirrors the graspType 0 branch, using dbGraspQuestionsRequired and type 1.
                    dbGraspQuestionsRequired = false
                    it.data?.let { wrongQuestions ->
                        StudentDBHelper.db?.questionDao()?.let { dao ->
                            if (wrongQuestions.content.isNullOrEmpty()) {
                                dao.clearWrongQuestions(1)
                            } else {
                                dao.insertWrongQuestions(wrongQuestions.content)
                            }
                        }
                    }
                }
            }
        }, localDataSource
    )
  }

  /**
   * Builds a single WrongQuestions from DAO type 0 rows, with number -1 when none exist; it emits
   * one item even when the database is null.
   */
  private fun getDBWrongQuestions(): Flowable<WrongQuestions> =
      Flowable.create<WrongQuestions>(FlowableOnSubscribe {
          StudentDBHelper.db?.questionDao().run {
              val contentList = ArrayList<WrongQuestions.Content>()
              this?.let { dao ->
                  contentList.addAll(dao.getWrongQuestions(0))
              }
              val questions = WrongQuestions()
              questions.number = if (contentList.isEmpty()) -1 else 0
              questions.content = contentList
              it.onNext(questions)
              it.onComplete()
          }
      }, BackpressureStrategy.BUFFER)

  /**
   * Same as getDBWrongQuestions, but reads type 1 rows.
   */
  private fun getDBGraspQuestions(): Flowable<WrongQuestions> =
      Flowable.create<WrongQuestions>(FlowableOnSubscribe {
          StudentDBHelper.db?.questionDao().run {
              val contentList = ArrayList<WrongQuestions.Content>()
              this?.let { dao ->
                  contentList.addAll(dao.getWrongQuestions(1))
              }
              val questions = WrongQuestions()
              questions.number = if (contentList.isEmpty()) -1 else 0
              questions.content = contentList
              it.onNext(questions)
              it.onComplete()
          }
      }, BackpressureStrategy.BUFFER)

  /**
   * The reads from here on pass the service call straight to getNetworkBoundData with no local
   * cache.
   */
  fun getWrongQuestionsBooks(): Flowable<List<WrongQuestionsBook>> =
      getNetworkBoundData(WebServiceFactory.instance.getWrongQuestionsBooks())

  fun getWrongQuestionsChapters(questionType: Int = 0): Flowable<List<WrongQuestionsChapter>> =
      getNetworkBoundData(WebServiceFactory.instance.getWrongQuestionsChapters(questionType))

  fun getSmartReviewChapters(bookId: String, graspStatus: Int): Flowable<List<SmartReviewChapter>> =
      getNetworkBoundData(
          WebServiceFactory.instance.getSmartReviewChapters(
              bookId,
              graspStatus
          )
      )

  /**
   * Takes the same arguments as getSmartReviewChapters but calls the all-chapters endpoint.
   */
  fun getSmartReviewAllChapters(
      bookId: String,
      graspStatus: Int
  ): Flowable<List<SmartReviewChapter>> =
      getNetworkBoundData(
          WebServiceFactory.instance.getSmartReviewAllChapters(
              bookId,
              graspStatus
          )
      )

  /**
   * Goes through getNetworkBoundData even though it posts a request body, unlike the other submit
   * methods, which use getNetworkData.
   */
  fun publishSmartReviewTask(request: PublishTaskRequest): Flowable<String> =
      getNetworkBoundData(
          WebServiceFactory.instance.publishSmartReviewTask(
              RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(request))
          )
      )

  /**
   * Status changes and deletes use getNetworkData and return the response typed Any.
   */
  fun updateQuestionStatus(questionId: String): Flowable<Any> =
      getNetworkData(WebServiceFactory.instance.updateQuestionStatus(questionId))

  fun deleteQuestion(questionId: String): Flowable<Any> =
      getNetworkData(WebServiceFactory.instance.deleteQuestion(questionId))

  fun getLastUnfinishedTask(): Flowable<String> =
      getNetworkData(WebServiceFactory.instance.getLastUnfinishedTask())

  fun getQuestionRecommendStatus(
      taskId: String,
      questionId: String
  ): Flowable<RecommendWrapModel> =
      getNetworkData(WebServiceFactory.instance.getRecommendStatus(taskId, questionId))

  fun updateLikeStatus(taskId: String, praise: AnswerPraise): Flowable<Void> =
      getNetworkData(
          WebServiceFactory.instance.updateRecommendStatus(
              taskId,
              RequestBody.create(
                  JSON_MEDIA_TYPE,
                  Gson().toJson(praise)
              )
          )
      )

  fun markRecommendAnswerRead(
      taskId: String,
      recordId: String
  ): Flowable<Void> =
      getNetworkData(WebServiceFactory.instance.markReadRecommendAnswer(taskId, recordId))

  /**
   * Fetches a stored ExamAnswer for taskId through getNetworkData; no local database copy is kept
   * for it.
   */
  fun getCachedExamAnswer(taskId: String): Flowable<ExamAnswer> =
      getNetworkData(
          WebServiceFactory.instance.getCachedExamAnswer(taskId)
      )

  /**
   * Builds the body with the toRequestBody extension rather than RequestBody.create; the result is
   * the same kind of JSON body.
   */
  fun cacheExamAnswer(examAnswer: ExamAnswer): Flowable<CacheExamAnswerResult> =
      getNetworkData(
          WebServiceFactory.instance.cacheExamAnswer(
              Gson().toJson(examAnswer).toRequestBody(JSON_MEDIA_TYPE)
          )
      )
}
