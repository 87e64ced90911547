/*
 * Builds Flowables of wrong-set data from web service calls through the BaseRepository helpers
 * getNetworkBoundData and getNetworkData. The superior-question list and the two wrong-question
 * lists also pair the network call with a local cache source. That source is read only for an
 * unfiltered first-page request while its refresh flag is still true. A successful response to
 * such a request writes the result into the DAO cache and clears the flag. This class never sets a
 * flag back to true, so each cache is read at most once per repository instance.
 */
package com.renvivex.eclass.studentzone.wrongset.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.BaseRepository
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.PublishTaskRequest
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.RequestBody

class QuestionRepository: BaseRepository() {

    /**
     * Three independent flags: wrong list (grasp 0), grasp list (grasp 1) and superior list. They
     * are volatile so that a clear made inside a network doOnNext is seen by later calls on other
     * threads.
     */
    @Volatile
    private var shouldRefreshWrong = true
    @Volatile
    private var shouldRefreshGrasp = true
    @Volatile
    private var shouldRefreshSuperior = true

    /**
     * 获取查看最优答案理由列表
     */
    fun getOptimalQuestionTypes(): Flowable<List<WrongAnswerReason>> {
        return getNetworkBoundData(WebServiceFactory.instance.getQuestionsTypes("OPTIMALQUESTION"))
    }

    /**
     * 获取我要纠错理由列表
     */
    fun getErrorQuestionTypes(): Flowable<List<WrongAnswerReason>> {
        return getNetworkBoundData(WebServiceFactory.instance.getQuestionsTypes("ERRORQUESTION"))
    }

    /**
     * Completes without emitting anything. It is the local source whenever the cache does not
     * apply.
     */
    private val superiorQuestionsLocalDataSource: Flowable<SuperiorQuestions> = Flowable.create<SuperiorQuestions>({
        it.onComplete()
    }, BackpressureStrategy.ERROR)

    /**
     * 获取优选习题列表
     * @param type 查询类型
     * @param bookId 教材id
     * @param chapterId 章节id
     * @param status 完成状态
     */
    fun getSuperiorQuestions(
        type: Int = 0,
        status: Int? = null,
        bookId: String? = null,
        chapterId: String? = null,
        pageSize: Int = 10
    ): Flowable<SuperiorQuestions> {
        // Blank ids become null, so "" or "  " is not sent as a filter and still counts as
        // unfiltered for the cache check.
        val finalBookId = if (bookId.isNullOrBlank()) {
            null
        } else {
            bookId
        }
        val finalChapterId = if (chapterId.isNullOrBlank()) {
            null
        } else {
            chapterId
        }
        // True only for the first page (type is sent as page), with no book or chapter filter and
        // status null or -1. For example, type=1 or status=2 gives false and uses the empty local
        // source.
        val hasCache = shouldRefreshSuperior && type == 0 && finalBookId.isNullOrBlank() && finalChapterId.isNullOrBlank() && (status == null || status == -1)

        val localSource = if (hasCache) {
            getDBSuperiorQuestions()
        } else {
            superiorQuestionsLocalDataSource
        }
        // Status is sent unchanged, so -1 goes out as flagType.
        val networkSource = WebServiceFactory.instance.getSuperiorQuestions(bookId = finalBookId, chapterId = finalChapterId, flagType = status, page = type, size = pageSize).doOnNext {
            // Only the request that chose the cache updates it. If the response content is null or
            // empty, all cached superior rows are deleted; otherwise the content is saved.
            if (hasCache && it.isSuccessful) {
                shouldRefreshSuperior = false
                it.data?.apply {
                    val db = StudentDBHelper.getDatabase()?.questionDao()
                    if (content.isNullOrEmpty()) {
                        db?.deleteSuperiorQuestions()
                    } else {
                        content?.let { it1 -> db?.saveSuperiorQuestions(it1.toMutableList()) }
                    }
                }
            }
        }
        return getNetworkBoundData(networkSource, localSource)
    }

    /**
     * Reads the cached rows when subscribed. Number becomes -1 for an empty cache and 0 otherwise.
     */
    private fun getDBSuperiorQuestions(): Flowable<SuperiorQuestions> {
        return Flowable.create({
            val db = StudentDBHelper.getDatabase()?.questionDao()
            val contentList = ArrayList<SuperiorQuestions.Content>()
            // If no database is available, the result is an empty list with number -1.
            db?.let { dao ->
                val sqContent = dao.querySuperiorQuestions()
                contentList.addAll(sqContent)
            }
            val sqData = SuperiorQuestions()
            sqData.number = if (contentList.isEmpty()) -1 else 0
            sqData.content = contentList
            it.onNext(sqData)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    private val questionsLocalDataSource: Flowable<WrongQuestions> = Flowable.create<WrongQuestions>({
        it.onComplete()
    }, BackpressureStrategy.ERROR)

    /**
     * 获取错题列表
     * @param type 查询类型
     * @param bookId 教材id
     * @param chapterId 章节id
     * @param graspStatus 掌握程度
     * @param status 完成状态
     */
    fun getWrongQuestions(
        type: Int = 0,
        bookId: String? = null,
        chapterId: String? = null,
        status: Int? = null,
        graspStatus: Int? = null,
        keyword: String? = null,
        pageSize: Int = 10
    ): Flowable<WrongQuestions> {
        val finalBookId = if (bookId.isNullOrBlank()) {
            null
        } else {
            bookId
        }
        val finalChapterId = if (chapterId.isNullOrBlank()) {
            null
        } else {
            chapterId
        }
        // Blank filters become null, as in getSuperiorQuestions.
        val finalKeyword = if (keyword.isNullOrBlank()) {
            null
        } else {
            keyword
        }
        // Same as the superior check, with the keyword also required to be blank.
        val hasCache = type == 0 && finalBookId.isNullOrBlank() && finalChapterId.isNullOrBlank() && finalKeyword.isNullOrBlank() && (status == null || status == -1)
        // graspStatus chooses the cache: 0 reads the wrong list and 1 reads the grasp list. Any
        // other value, null included, reads no cache. The flags are separate, so a graspStatus=0
        // call that clears shouldRefreshWrong still leaves the graspStatus=1 cache readable once.
        val hasCacheWrong = graspStatus == 0 && shouldRefreshWrong && hasCache
        val hasCacheGrasp = graspStatus == 1 && shouldRefreshGrasp && hasCache

        val localSource = if (hasCacheWrong) {
            getDBWrongQuestions()
        } else if (hasCacheGrasp) {
            getDBGraspQuestions()
        } else {
            questionsLocalDataSource
        }
        // The keyword is sent as questionTypes, and type is sent as page.
        val networkSource = WebServiceFactory.instance.getWrongQuestions(bookId = finalBookId, chapterId = finalChapterId, graspType = graspStatus, flagType = status, questionTypes = finalKeyword, page = type, size = pageSize).doOnNext {
            // Only a successful response touches the cache. Both branches save through
            // saveWrongQuestions, and only the delete on empty content is limited by grasp status.
            if (it.isSuccessful) {
                if (hasCacheWrong) {
                    shouldRefreshWrong = false
                    it.data?.apply {
                        val db = StudentDBHelper.getDatabase()?.questionDao()
                        if (content.isNullOrEmpty()) {
                            db?.deleteWrongQuestionsByGraspStatus(0)
                        } else {
                            content?.let { it1 -> db?.saveWrongQuestions(it1.toMutableList()) }
                        }
                    }
                } else if (hasCacheGrasp) {
                    shouldRefreshGrasp = false
                    it.data?.apply {
                        val db = StudentDBHelper.getDatabase()?.questionDao()
                        if (content.isNullOrEmpty()) {
                            db?.deleteWrongQuestionsByGraspStatus(1)
                        } else {
                            content?.let { it1 -> db?.saveWrongQuestions(it1.toMutableList()) }
                        }
                    }
                }
            }
        }
        return getNetworkBoundData(networkSource, localSource)
    }

    /**
     * Matches getDBGraspQuestions except that it queries grasp status 0.
     */
    private fun getDBWrongQuestions(): Flowable<WrongQuestions> {
        return Flowable.create({
            val db = StudentDBHelper.getDatabase()?.questionDao()
            val contentList = ArrayList<WrongQuestions.Content>()
            // A null database or a null query result leaves the list empty, giving number -1.
            db?.let { dao ->
                val sqContent = dao.queryWrongQuestionsByGraspStatus(0)
                sqContent?.let { contentList.addAll(it) }
            }
            val wqData = WrongQuestions()
            wqData.number = if (contentList.isEmpty()) -1 else 0
            wqData.content = contentList
            it.onNext(wqData)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Grasp-status-1 counterpart of getDBWrongQuestions, with the same -1/0 number rule.
     */
    private fun getDBGraspQuestions(): Flowable<WrongQuestions> {
        return Flowable.create({
            val db = StudentDBHelper.getDatabase()?.questionDao()
            val contentList = ArrayList<WrongQuestions.Content>()
            db?.let { dao ->
                val sqContent = dao.queryWrongQuestionsByGraspStatus(1)
                sqContent?.let { contentList.addAll(it) }
            }
            val wqData = WrongQuestions()
            wqData.number = if (contentList.isEmpty()) -1 else 0
            wqData.content = contentList
            it.onNext(wqData)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * 获取有错题的教材列表
     */
    fun getWrongQuestionsBooks(): Flowable<List<WrongQuestionsBook>> {
        // Network-only: the helper receives no local source, unlike the cached list calls.
        return getNetworkBoundData(WebServiceFactory.instance.getWrongQuestionsBooks())
    }

    /**
     * 获取章节列表（有错题）
     * @param bookId 教材id
     */
    fun getWrongQuestionsChapters(bookId: Int): Flowable<List<WrongQuestionsChapter>> {
        // Passes bookId as an Int, while the smart-review calls take it as a String.
        return getNetworkBoundData(WebServiceFactory.instance.getWrongQuestionsChapters(bookId))
    }

    /**
     * 获取智能复习章节列表 (单本书)
     * @param bookId 教材id
     */
    fun getSmartReviewChapters(bookId: String, questionsType: Int): Flowable<List<SmartReviewChapter>> {
        return getNetworkBoundData(WebServiceFactory.instance.getSmartReviewChapters(bookId, questionsType))
    }

    /**
     * 获取智能复习章节列表 (全部书)
     */
    fun getSmartReviewAllChapters(bookId: String, questionsType: Int): Flowable<List<SmartReviewChapter>> {
        // Same call shape as getSmartReviewChapters but uses the all-chapters endpoint.
        return getNetworkBoundData(WebServiceFactory.instance.getSmartReviewAllChapters(bookId, questionsType))
    }

    /**
     * 智能复习下发题目
     */
    fun publishSmartReviewTask(request: PublishTaskRequest): Flowable<String> {
        // Serializes the request to JSON with a new Gson and wraps it as a body using the
        // inherited jsonMediaType.
        val paramBody = RequestBody.create(jsonMediaType, Gson().toJson(request))
        return getNetworkBoundData(WebServiceFactory.instance.publishSmartReviewTask(paramBody))
    }

    /**
     * 更新题目状态 (是否已学会)
     */
    fun updateQuestionStatus(questionId: String): Flowable<Any> {
        // Uses getNetworkData rather than getNetworkBoundData. The caller receives Flowable<Any>,
        // so no typed payload is exposed.
        return getNetworkData(WebServiceFactory.instance.updateQuestionStatus(questionId))
    }

    /**
     * 获取上次未完成的习题任务
     */
    fun getLastUnfinishedTask(): Flowable<String> {
        // Goes through getNetworkData, like updateQuestionStatus, with no local source.
        return getNetworkData(WebServiceFactory.instance.getLastUnfinishedTask())
    }
}
