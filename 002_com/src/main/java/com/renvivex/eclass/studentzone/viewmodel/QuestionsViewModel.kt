/*
 * Backs the student question screens by keeping three paged question lists (wrong, grasp and
 * superior), each with its own page counter, filters and LiveData. It also holds the book,
 * chapter, reason and type lists used as filters, plus the smart review chapter selection. Load,
 * refresh and change methods start repository requests whose results are written into private
 * LiveData. The observe methods expose that LiveData to a LifecycleOwner as RxJava Observables,
 * split into value, status, error and end-of-list streams. Selecting a book resets every filter
 * and reloads all three lists from their first page.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.take
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.PublishTaskRequest
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class QuestionsViewModel : BaseViewModel() {
    private val questionRepository = QuestionRepository()

    /**
     * Currently selected book. Only selectBook assigns it, so bookId stays null until then and any
     * earlier request sends a null book id.
     */
    var book: QuestionsVO.Book? = null
        private set
    val bookId: String?
        get() = book?.bookId

    /**
     * Paging and filter state of the wrong list. wrongPage is the last page number received, with
     * -1 meaning none yet, so the next request asks for wrongPage + 1. The chapter and reason go
     * with every request, and selectBook resets them to "" and -1.
     */
    private var wrongChapterId: String? = null
    private var wrongPage = -1
    private var wrongReason = -1
    /**
     * Carries the repository's last flag for the most recent page. It uses postValue because it is
     * written from inside the request stream.
     */
    private val noMoreWrongQuestionsLiveData = MutableLiveData<Boolean>()
    private val wrongObjectiveQuestionCountLiveData = MutableLiveData<Int>()
    private val wrongReasonsLiveData = MutableLiveData<List<QuestionsVO.Type>>()
    private val wrongChaptersLiveData = MutableLiveData<List<QuestionsVO.Chapter>>()
    /**
     * Holds the loading, value or error state of the current page. The value, status and error
     * streams below all read from it.
     */
    private val wrongQuestionsLiveData = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()

    /**
     * Same paging and filter state as the wrong list, for grasped questions. Requests pass 1 where
     * the wrong list passes 0.
     */
    private var graspChapterId: String? = null
    private var graspPage = -1
    private var graspReason = -1
    private val noMoreGraspQuestionsLiveData = MutableLiveData<Boolean>()
    private val graspChaptersLiveData = MutableLiveData<List<QuestionsVO.Chapter>>()
    private val graspQuestionsLiveData = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()

    /**
     * Paging counter of the superior list. Besides the book, questionType is its only filter:
     * callers can read it but change it only through changeQuestionsType or selectBook.
     */
    private var superiorPage = -1
    var questionType = -1
        private set
    private val noMoreSuperiorQuestionsLiveData = MutableLiveData<Boolean>()
    private val superiorQuestionsLiveData = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()

    /**
     * Mirror of the current smart review chapter choice, replaced whole by
     * loadServerSmartReviewChapters and setSmartReviewChapters. getSelectedSmartReviewChapters
     * returns this same list object, so holders see later replacements.
     */
    private val selectedSmartReviewChapters = ArrayList<QuestionsVO.Chapter>()

    private val booksLiveData = MutableLiveData<List<QuestionsVO.Book>>()
    private val bookSelectedLiveData = MutableLiveData<QuestionsVO.Book>()
    private val questionTypesLiveData = MutableLiveData<List<QuestionsVO.Type>>()
    private val smartReviewChaptersLiveData = MutableLiveData<List<QuestionsVO.Chapter>>()
    private val smartReviewAllChaptersLiveData = MutableLiveData<List<QuestionsVO.Chapter>>()

    /**
     * Public so callers observe them directly; clearNewTaskLiveData sets both back to null.
     */
    val smartReviewNewTaskLiveData = MutableLiveData<RepositoryData<String>>()
    val lastUnfinishedTaskId = MutableLiveData<RepositoryData<String>>()

    /**
     * Reasons and types load once at construction. The wrong and grasp transformers read
     * wrongReasonsLiveData.value, which stays null until this first load delivers.
     */
    init {
        loadWrongReasons()
        loadQuestionTypes()
    }

    /**
     * Only states holding a value pass. An entity whose hashCode equals the previous one is
     * dropped, even if it is a different object.
     */
    fun observeWrongQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        return wrongQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasValue }
                .map { it.value }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreWrongQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreWrongQuestionsLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    /**
     * Status of the same LiveData, so a screen can follow the loading value set before each
     * request and its outcome.
     */
    fun observeWrongQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return wrongQuestionsLiveData.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeWrongQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return wrongQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasError }
                .map { it.errorMessage }
                .distinctUntilChanged()
    }

    fun observeWrongObjectiveQuestionCount(lifecycleOwner: LifecycleOwner): Observable<Int> {
        return wrongObjectiveQuestionCountLiveData
                .observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun refreshWrongQuestions() {
        refreshWrongQuestions(0)
    }

    /**
     * Stores one below the wanted page because loadMoreWrongQuestions requests wrongPage + 1. For
     * example, page 3 stores 2 and the request then asks for page 3.
     */
    fun refreshWrongQuestions(page: Int) {
        wrongPage = page - 1
        loadMoreWrongQuestions()
    }

    fun loadMoreWrongQuestions() {
        wrongPage = (wrongPage < -1).take(-1, wrongPage)

        // A counter of -1 means the first page is being fetched. The book list, the wrong chapter
        // tree (type 0) and the objective count are then reloaded alongside it; later pages skip
        // this.
        if (wrongPage == -1) {
            loadBooks()

            loadChapters(0)
            loadWrongObjectiveQuestionCount()
        }

        // Loading is marked synchronously before the request starts; assigning value here requires
        // the main thread.
        wrongQuestionsLiveData.value = RepositoryData.loading()

        // Asks for the page after the last one received. distinctUntilChanged drops a response
        // equal to the previous one. debounce passes an emission only after 400 ms without
        // another, so of several quick emissions only the last is used.
        subscribe(questionRepository.getWrongQuestions(wrongPage + 1, bookId, wrongChapterId,
                wrongReason, 0)
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // The counter follows the page number the server reports, not the one
                    // requested. This runs before the filter, so a reply numbered -1 still sets
                    // the counter to -1 and the next load is treated as a first page again.
                    wrongPage = it.number
                    noMoreWrongQuestionsLiveData.postValue(it.last)
                }
                .filter { it.number >= 0 }, wrongQuestionsLiveData, {
            // Receives the reason list as it stands at mapping time, which is null if
            // loadWrongReasons has not delivered yet.
            QuestionsTransformer.transformToWrongQuestions(it, wrongReasonsLiveData.value)
        })
    }

    private fun loadWrongObjectiveQuestionCount() {
        // Uses the same book, chapter and reason filters, page 0 and the extra arguments shown,
        // and keeps only the response total. For example, a total of 12 is published as 12
        // whatever rows the page carries.
        subscribeSuccess(questionRepository.getWrongQuestions(0, bookId, wrongChapterId,
                wrongReason, 0, "1,2,3,4", 1)
                .distinctUntilChanged(),
                wrongObjectiveQuestionCountLiveData,
                {
                    it.total
                })
    }

    /**
     * Refreshes from page 0 only on an actual change; passing the current id does nothing.
     */
    fun changeWrongChapter(chapterId: String) {
        if (wrongChapterId != chapterId) {
            wrongChapterId = chapterId
            refreshWrongQuestions()
        }
    }

    /**
     * Same guard for the reason filter. The page restarts at 0 and the chapter filter is kept.
     */
    fun changeWrongQuestionsReason(wrongQuestionsReason: Int) {
        if ((wrongReason != wrongQuestionsReason)) {
            wrongReason = wrongQuestionsReason

            refreshWrongQuestions()
        }
    }

    /**
     * The grasp-list streams mirror the wrong-list ones, reading graspQuestionsLiveData.
     */
    fun observeGraspQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        return graspQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasValue }
                .map { it.value }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreGraspQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreGraspQuestionsLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeGraspQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return graspQuestionsLiveData.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeGraspQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return graspQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasError }
                .map { it.errorMessage }
                .distinctUntilChanged()
    }

    fun refreshGraspQuestions() {
        refreshGraspQuestions(0)
    }

    /**
     * Stores page - 1 for the same reason as refreshWrongQuestions(page).
     */
    fun refreshGraspQuestions(page: Int) {
        graspPage = page - 1
        loadMoreGraspQuestions()
    }

    fun loadMoreGraspQuestions() {
        graspPage = (graspPage < -1).take(-1, graspPage)

        // The first grasp page reloads the books and the grasp chapter tree (type 1), but not the
        // objective count, which only the wrong list uses.
        if (graspPage == -1) {
            loadBooks()
            loadChapters(1)
        }

        graspQuestionsLiveData.value = RepositoryData.loading()

        // Same repository call as the wrong list with 1 as the last argument, and the same
        // counter, debounce and filter rules.
        subscribe(questionRepository.getWrongQuestions(graspPage + 1, bookId, graspChapterId,
                graspReason, 1)
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    graspPage = it.number
                    noMoreGraspQuestionsLiveData.postValue(it.last)
                }
                .filter { it.number >= 0 }, graspQuestionsLiveData, {
            QuestionsTransformer.transformToGraspQuestions(it, wrongReasonsLiveData.value)
        })
    }

    fun changeGraspChapter(chapterId: String) {
        if (graspChapterId != chapterId) {
            graspChapterId = chapterId
            refreshGraspQuestions()
        }
    }

    fun changeGraspQuestionsReason(graspQuestionsReason: Int) {
        if (graspReason != graspQuestionsReason) {
            graspReason = graspQuestionsReason

            refreshGraspQuestions()
        }
    }

    /**
     * The superior-list streams mirror the wrong-list ones, reading superiorQuestionsLiveData.
     */
    fun observeSuperiorQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        return superiorQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasValue }
                .map { it.value }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreSuperiorQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreSuperiorQuestionsLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeSuperiorQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return superiorQuestionsLiveData.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeSuperiorQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return superiorQuestionsLiveData.observableNotNull(lifecycleOwner)
                .filter { it.hasError }
                .map { it.errorMessage }
                .distinctUntilChanged()
    }

    /**
     * Always restarts at page 0, since this list has no page-taking overload.
     */
    fun refreshSuperiorQuestions() {
        superiorPage = -1
        loadMoreSuperiorQuestions()
    }

    fun loadMoreSuperiorQuestions() {
        superiorPage = (superiorPage < -1).take(-1, superiorPage)

        // The superior list uses no chapter tree, so its first page reloads only the books.
        if (superiorPage == -1) {
            loadBooks()
        }

        superiorQuestionsLiveData.value = RepositoryData.loading()

        // Filters by questionType and book only, and its transformer takes no reason list.
        subscribe(questionRepository.getSuperiorQuestions(superiorPage + 1, questionType, bookId)
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    superiorPage = it.number
                    noMoreSuperiorQuestionsLiveData.postValue(it.last)
                }
                .filter { it.number >= 0 }, superiorQuestionsLiveData, {
            QuestionsTransformer.transformToSuperiorQuestions(it)
        })
    }

    /**
     * Starts from -1, the value selectBook also restores, so the first change to any other type
     * refreshes.
     */
    fun changeQuestionsType(questionsType: Int) {
        if (questionType != questionsType) {
            questionType = questionsType
            refreshSuperiorQuestions()
        }
    }

    /**
     * grasped is sent as 1 or 0. apply returns the mapped list itself, so the same list is both
     * published and copied into the selection, and each later emission replaces the selection
     * again.
     */
    fun loadServerSmartReviewChapters(bookId: String, grasped: Boolean) {
        subscribeSuccess(questionRepository.getSmartReviewChapters(bookId, if (grasped) 1 else 0)
                .distinctUntilChanged(List<SmartReviewChapter>::hashCode),
                smartReviewChaptersLiveData,
                {
                    QuestionsTransformer.transformToSmartReviewChapters(it).apply {
                        selectedSmartReviewChapters.clear()
                        selectedSmartReviewChapters.addAll(this)
                    }
                })
    }

    /**
     * Passes grasped through as an Int unchanged. Results are mapped with the true flag and do not
     * touch the selection.
     */
    fun loadServerSmartReviewAllChapters(bookId: String, grasped: Int) {
        subscribeSuccess(questionRepository.getSmartReviewAllChapters(bookId, grasped)
                .distinctUntilChanged(List<SmartReviewChapter>::hashCode),
                smartReviewAllChaptersLiveData,
                {
                    QuestionsTransformer.transformToSmartReviewChapters(it, true)
                })
    }

    /**
     * Assigns value directly, so it must run on the main thread. The selection is refilled with
     * the same chapters, so the LiveData and the selection match.
     */
    fun setSmartReviewChapters(chapters: List<QuestionsVO.Chapter>) {
        smartReviewChaptersLiveData.value = chapters

        selectedSmartReviewChapters.clear()
        selectedSmartReviewChapters.addAll(chapters)
    }

    /**
     * A list with the same hashCode as the previous one is not re-emitted.
     */
    fun observeSmartReviewChapters(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Chapter>> {
        return smartReviewChaptersLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }

    fun observeSmartReviewAllChapters(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Chapter>> {
        return smartReviewAllChaptersLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }

    /**
     * Emits only once both the books and the chapter tree of the given type have a value, then
     * again whenever either changes. Book ids come from the third level of the tree only (chapter,
     * section, then title). For example, books A and B with titles only under A give [A].
     */
    fun observeBooks(lifecycleOwner: LifecycleOwner, questionType: Int): Observable<List<QuestionsVO.Book>> {
        return Observable.combineLatest(booksLiveData.observableNotNull(lifecycleOwner),
                observeChapters(lifecycleOwner, questionType),
                BiFunction<List<QuestionsVO.Book>, List<QuestionsVO.Chapter>, List<QuestionsVO.Book>> { t1, t2 ->
            val bookIdSet = mutableSetOf<String>()

            for (chapter in t2) {
                if (chapter.children.isNotEmpty()) {
                    for (sectionChapter in chapter.children) {
                        if (sectionChapter.children.isNotEmpty()) {
                            for (chapterTitle in sectionChapter.children) {
                                bookIdSet.add(chapterTitle.bookId)
                            }
                        }
                    }
                }
            }

            //去除没有对应章节的books
            ArrayList(t1.filter {
                bookIdSet.contains(it.bookId)
            })
        })
    }

    /**
     * Selecting a book whose hashCode matches the previous one is not re-emitted.
     */
    fun observeBookSelected(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Book> {
        return bookSelectedLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(QuestionsVO.Book::hashCode)
    }

    private fun loadBooks() {
        subscribeSuccess(questionRepository.getWrongQuestionsBooks().distinctUntilChanged(),
                booksLiveData,
                {
                    it
                })
    }

    /**
     * Resets every filter to its default, with chapter ids set to "" rather than null, then
     * publishes the book. It then reloads all three lists from page 0, and each of those
     * first-page loads fetches the book list again.
     */
    fun selectBook(book: QuestionsVO.Book) {
        this@QuestionsViewModel.book = book
        wrongReason = -1
        graspReason = -1
        questionType = -1
        wrongChapterId = ""
        graspChapterId = ""
        bookSelectedLiveData.value = book

        refreshWrongQuestions()
        refreshGraspQuestions()
        refreshSuperiorQuestions()
    }

    /**
     * questionType 0 reads the wrong chapter tree; any other value reads the grasp tree.
     */
    fun observeChapters(lifecycleOwner: LifecycleOwner, questionType: Int): Observable<List<QuestionsVO.Chapter>> {
        return getChaptersLiveData(questionType).observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }

    private fun loadChapters(questionType: Int) {
        subscribeSuccess(questionRepository.getWrongQuestionsChapters(questionType).distinctUntilChanged(),
                getChaptersLiveData(questionType),
                {
                    it
                }
        )
    }

    /**
     * Any value other than 0, including -1, selects the grasp LiveData. getSelectedChapterId
     * differs: it returns null for types other than 0 and 1.
     */
    private fun getChaptersLiveData(questionType: Int) =
            if (questionType == 0) wrongChaptersLiveData else graspChaptersLiveData

    fun observeWrongReasons(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Type>> {
        return wrongReasonsLiveData
                .observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Type>::hashCode)
    }

    /**
     * Called from init. The result feeds observeWrongReasons and both the wrong and grasp
     * transformers.
     */
    fun loadWrongReasons() {
        subscribeSuccess(questionRepository.getWrongQuestionsTypes().distinctUntilChanged(),
                wrongReasonsLiveData, { it })
    }

    /**
     * Adds no distinctUntilChanged, unlike the other observers here.
     */
    fun observeQuestionTypes(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Type>> {
        return questionTypesLiveData.observableNotNull(lifecycleOwner)
    }

    fun loadQuestionTypes() {
        subscribeSuccess(questionRepository.getSuperiorQuestionsTypes().distinctUntilChanged(),
                questionTypesLiveData,
                { it })
    }

    /**
     * onSuccess runs on the main thread once the repository call succeeds. The chain is started
     * directly with subscribes instead of through the base class helpers.
     */
    fun updateQuestionStatus(questionId: String, onSuccess: () -> Unit) {
        questionRepository.updateQuestionStatus(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribes(onSuccess = { onSuccess() })
    }

    /**
     * Same pattern as updateQuestionStatus, for deletion.
     */
    fun deleteQuestion(questionId: String, onSuccess: () -> Unit) {
        questionRepository.deleteQuestion(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribes(onSuccess = { onSuccess() })
    }

    /**
     * Types 0 and 1 map to the wrong and grasp chapter filters; any other type gets null.
     */
    fun getSelectedChapterId(questionType: Int): String? {
        return when (questionType) {
            0 -> wrongChapterId
            1 -> graspChapterId
            else -> null
        }
    }

    /**
     * Same mapping for reasons, returning -1 for any type other than 0 and 1.
     */
    fun getSelectedReason(questionType: Int): Int {
        return when (questionType) {
            0 -> wrongReason
            1 -> graspReason
            else -> -1
        }
    }

    fun getSelectedSmartReviewChapters(): List<QuestionsVO.Chapter> {
        return selectedSmartReviewChapters
    }

    /**
     * Joins the chapter names into one string with the separator shown and makes one ChapterInfo
     * per chapter from its value and text, plus the subject code. requestData writes the outcome
     * to smartReviewNewTaskLiveData, with an ErrorInterceptor whose handler is empty.
     */
    fun publishSmartReviewTask(subjectCode: String, chapters: List<QuestionsVO.Chapter>) {
        chapters.apply {
            requestData(smartReviewNewTaskLiveData,
                    questionRepository.publishSmartReviewTask(
                            PublishTaskRequest(6,
                                    joinToString("\u3001", transform = { it.chapterName }),
                                    this.map {
                                        PublishTaskRequest.ChapterInfo(it.value, it.text)
                                    }, subjectCode)),
                    ErrorInterceptor(6106, { }))
        }
    }

    /**
     * Publishes loading first, then requestData writes the outcome into the same LiveData.
     */
    fun getLastUnfinishedReview() {
        lastUnfinishedTaskId.value = RepositoryData.loading()
        requestData(lastUnfinishedTaskId,
                questionRepository.getLastUnfinishedTask(),
                ErrorInterceptor(6106, { }))
    }

    /**
     * Both task LiveData are set to null on the main thread, so observers next receive null
     * instead of the previous result.
     */
    fun clearNewTaskLiveData() {
        lastUnfinishedTaskId.value = null
        smartReviewNewTaskLiveData.value = null
    }
}
