/*
 * Holds the state behind three paged question lists (wrong, grasped and superior), the book and
 * chapter filters they share, and smart-review chapter picking and task publishing. Each list
 * keeps its last received page number and its filters in plain fields. A load asks
 * QuestionRepository for the next page, debounces the result, records the page number and
 * end-of-list flag, and writes a transformed RepositoryData into a MutableLiveData. Views read
 * that state through observe methods, which turn each LiveData into an Observable tied to a
 * LifecycleOwner and drop repeats. Choosing a book resets every filter and restarts all three
 * lists; a first-page load also reloads books, and for the wrong and grasp lists their chapters.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.select
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.PublishTaskRequest
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import com.renvivex.eclass.studentzone.wrongset.repository.QuestionRepository
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class QuestionsViewModel : BaseViewModel() {

    companion object {

        /**
         * Mode passed to the repository for both lists; getChaptersLiveData sends MODE_WRONG to
         * wrongChapters and any other value to graspChapters.
         */
        const val MODE_WRONG = 0
        const val MODE_GRASP = 1
        /**
         * Task type sent with every smart-review publish request.
         */
        private const val TASK_TYPE_NORMAL = 6
    }

    /**
     * Set only by selectBook; until then getBookId returns null and every list request is sent
     * with a null book id.
     */
    private var currentBook: QuestionsVO.Book? = null
    /**
     * Chapter filter for the wrong list; it starts null and selectBook resets it to an empty
     * string, after which passing that same value to setChapterId triggers no reload.
     */
    private var chapterId: String? = null
    private var graspChapterId: String? = null
    private val questionRepository = QuestionRepository()

    // 错题本列表 -- Start
    private var wrongPage = -1
    /**
     * wrongPage holds the number of the last page received, with -1 meaning none, and the next
     * request asks for wrongPage + 1; wrongTypeId is -1 at start and after selectBook.
     */
    private var wrongTypeId = -1
    /**
     * Filled from each page's last flag through postValue, because it is set after debounce, off
     * the main thread.
     */
    private val noMoreWrongQuestions = MutableLiveData<Boolean>()
    private val wrongObjectiveQuestionCount = MutableLiveData<Int>()
    private val wrongReasons = MutableLiveData<List<QuestionsVO.Type>>()
    private val wrongChapters = MutableLiveData<List<QuestionsVO.Chapter>>()
    /**
     * Carries LOADING, success or error for the latest page request; the data, status and error
     * observers all read this one LiveData.
     */
    private val wrongQuestions = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()

    // 错题本列表 -- End

    // 已掌握列表 -- Start
    private var graspPage = -1
    private var graspTypeId = -1
    private val noMoreGraspQuestions = MutableLiveData<Boolean>()
    private val graspChapters = MutableLiveData<List<QuestionsVO.Chapter>>()
    private val graspQuestions = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()
    // 已掌握列表 -- End

    // 优等生私题库
    private var superiorPage = -1
    /**
     * Same page scheme as the wrong list; the category filter is -1 at start and after selectBook.
     */
    private var superiorCategoryId = -1
    private val noMoreSuperiorQuestions = MutableLiveData<Boolean>()
    private val superiorQuestions = MutableLiveData<RepositoryData<QuestionsVO.Entity>>()

    // 智能复习
    private val selectedChapters = ArrayList<QuestionsVO.Chapter>()
    private val books = MutableLiveData<List<QuestionsVO.Book>>()
    private val selectedBook = MutableLiveData<QuestionsVO.Book>()
    private val questionTypes = MutableLiveData<List<QuestionsVO.Type>>()
    private val smartReviewChapters = MutableLiveData<List<QuestionsVO.Chapter>>()
    private val smartReviewAllChapters = MutableLiveData<List<QuestionsVO.Chapter>>()
    /**
     * Public so views can observe them directly; clearResults sets both to null.
     */
    val publishResult = MutableLiveData<RepositoryData<String>>()
    val lastUnfinishedReview = MutableLiveData<RepositoryData<String>>()

    /**
     * Reasons are fetched at construction so the wrong and grasp transformers usually have them;
     * until that response arrives they receive null from wrongReasons.value.
     */
    init {
        loadWrongReasons()
        loadQuestionTypes()
    }

    // 错题列表 -- Start
    fun observeWrongQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        // Passes only successful responses that carry data; an entity with the same hashCode as
        // the previous one is not emitted again.
        return wrongQuestions.observableNotNull(lifecycleOwner)
                .filter { it.status == RepositoryData.Status.SUCCESS && it.data != null }
                .map { it.data!! }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreWrongQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreWrongQuestions.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    /**
     * Emits each change of status once, so LOADING then SUCCESS gives two events but two LOADINGs
     * in a row give one.
     */
    fun observeWrongQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return wrongQuestions.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    /**
     * Only error states reach this stream, and the same message repeated in a row is emitted once.
     */
    fun observeWrongQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return wrongQuestions.observableNotNull(lifecycleOwner)
                .filter { it.isError() }
                .map { it.message!! }
                .distinctUntilChanged()
    }

    fun observeWrongObjectiveQuestionCount(lifecycleOwner: LifecycleOwner): Observable<Int> {
        return wrongObjectiveQuestionCount.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun refreshWrongQuestions() {
        // Page 0 counts as a first-page load, so books, chapters and the objective count reload as
        // well.
        loadWrongQuestionsPage(0)
    }

    fun loadWrongQuestionsPage(page: Int) {
        // Stores page - 1 because loadWrongQuestions requests wrongPage + 1; for example page 3
        // stores 2 and fetches page 3, while page 0 stores -1.
        wrongPage = page - 1
        loadWrongQuestions()
    }

    fun loadWrongQuestions() {
        // Guards against a stored page below -1 before the request is built; calling
        // loadWrongQuestions on its own fetches the page after the last one received.
        wrongPage = (wrongPage < -1).select(-1, wrongPage)
        // -1 means the first page is about to load, so the shared lookup data is refreshed with
        // it.
        if (wrongPage == -1) {
            loadBooks()
            loadChapters(MODE_WRONG)
            loadWrongObjectiveQuestionCount()
        }
        // Set synchronously before subscribing, so status observers see LOADING at once.
        wrongQuestions.value = RepositoryData.loading()
        // distinctUntilChanged drops a response equal to the previous one, and debounce keeps only
        // the last of several responses arriving within 400 ms of each other.
        subscribeFlowable(questionRepository.getWrongQuestions(wrongPage + 1, getBookId(),
                chapterId, wrongTypeId, MODE_WRONG)
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // Runs after debounce, which emits on RxJava's computation scheduler, hence
                    // postValue for the flag; the page number is recorded even for responses the
                    // filter below then drops.
                    wrongPage = it.number
                    noMoreWrongQuestions.postValue(it.last)
                }
                .filter { it.number >= 0 },
                wrongQuestions) {
            // Uses whatever reasons are loaded at the moment the page arrives.
            QuestionsTransformer.transformToWrongQuestions(it, wrongReasons.value)
        }
    }

    private fun loadWrongObjectiveQuestionCount() {
        // A separate request for page 0 with two extra arguments; only totalElements of its result
        // is kept, as the count.
        subscribeSuccess(questionRepository.getWrongQuestions(0, getBookId(),
                chapterId, wrongTypeId, MODE_WRONG, "1,2,3,4", 1)
                .distinctUntilChanged(),
                wrongObjectiveQuestionCount) {
            it.totalElements
        }
    }

    fun setChapterId(chapterId: String) {
        // Equal ids are ignored, so choosing the current chapter again does not restart paging.
        if (this.chapterId != chapterId) {
            this.chapterId = chapterId
            refreshWrongQuestions()
        }
    }

    fun setWrongTypeId(typeId: Int) {
        if (wrongTypeId != typeId) {
            wrongTypeId = typeId
            refreshWrongQuestions()
        }
    }
    // end

    // 已掌握列表 -- Start
    fun observeGraspQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        return graspQuestions.observableNotNull(lifecycleOwner)
                .filter { it.status == RepositoryData.Status.SUCCESS && it.data != null }
                .map { it.data!! }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreGraspQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreGraspQuestions.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeGraspQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return graspQuestions.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeGraspQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return graspQuestions.observableNotNull(lifecycleOwner)
                .filter { it.isError() }
                .map { it.message!! }
                .distinctUntilChanged()
    }

    fun refreshGraspQuestions() {
        loadGraspQuestionsPage(0)
    }

    /**
     * Same page - 1 scheme as loadWrongQuestionsPage, applied to graspPage.
     */
    fun loadGraspQuestionsPage(page: Int) {
        graspPage = page - 1
        loadGraspQuestions()
    }

    fun loadGraspQuestions() {
        graspPage = (graspPage < -1).select(-1, graspPage)
        // The first grasp page reloads books and the grasp chapters but, unlike the wrong list, no
        // count.
        if (graspPage == -1) {
            loadBooks()
            loadChapters(MODE_GRASP)
        }
        graspQuestions.value = RepositoryData.loading()
        // Same repository call as the wrong list, told apart by MODE_GRASP and the grasp chapter
        // and type filters.
        subscribeFlowable(questionRepository.getWrongQuestions(graspPage + 1, getBookId(),
                graspChapterId, graspTypeId, MODE_GRASP)
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    graspPage = it.number
                    noMoreGraspQuestions.postValue(it.last)
                }
                .filter { it.number >= 0 },
                graspQuestions) {
            // Also takes the reasons loaded at construction.
            QuestionsTransformer.transformToGraspQuestions(it, wrongReasons.value)
        }
    }

    fun setGraspChapterId(chapterId: String) {
        if (graspChapterId != chapterId) {
            graspChapterId = chapterId
            refreshGraspQuestions()
        }
    }

    fun setGraspTypeId(typeId: Int) {
        if (graspTypeId != typeId) {
            graspTypeId = typeId
            refreshGraspQuestions()
        }
    }
    // end

    // 优等生私题库 -- Start
    fun observeSuperiorQuestions(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Entity> {
        return superiorQuestions.observableNotNull(lifecycleOwner)
                .filter { it.status == RepositoryData.Status.SUCCESS && it.data != null }
                .map { it.data!! }
                .distinctUntilChanged(QuestionsVO.Entity::hashCode)
    }

    fun observeNoMoreSuperiorQuestions(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreSuperiorQuestions.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeSuperiorQuestionsStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return superiorQuestions.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeSuperiorQuestionsError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return superiorQuestions.observableNotNull(lifecycleOwner)
                .filter { it.isError() }
                .map { it.message!! }
                .distinctUntilChanged()
    }

    fun refreshSuperiorQuestions() {
        // There is no page-taking variant for this list; refresh writes -1 directly.
        this.superiorPage = -1
        loadSuperiorQuestions()
    }

    fun loadSuperiorQuestions() {
        superiorPage = (superiorPage < -1).select(-1, superiorPage)
        // Only books are reloaded on the first superior page, since this list has no chapter
        // filter.
        if (superiorPage == -1) {
            loadBooks()
        }
        superiorQuestions.value = RepositoryData.loading()
        // Filtered by category and book, not by chapter or type.
        subscribeFlowable(questionRepository.getSuperiorQuestions(superiorPage + 1, superiorCategoryId, getBookId())
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    superiorPage = it.number
                    noMoreSuperiorQuestions.postValue(it.last)
                }
                .filter { it.number >= 0 },
                superiorQuestions) {
            QuestionsTransformer.transformToSuperiorQuestions(it)
        }
    }

    fun setSuperiorCategoryId(categoryId: Int) {
        if (superiorCategoryId != categoryId) {
            this.superiorCategoryId = categoryId
            refreshSuperiorQuestions()
        }
    }
    // end

    // 智能复习 -- Start
    fun loadServerSmartReviewChapters(bookId: String, onlyError: Boolean) {
        // onlyError is sent as 1 when true and 0 when false.
        val flowable = questionRepository.getSmartReviewChapters(bookId, if (onlyError) 1 else 0)
                .distinctUntilChanged(List<SmartReviewChapter>::hashCode)
        subscribeSuccess(flowable, smartReviewChapters) {
            // The loaded chapters also become the current selection, replacing whatever
            // setSelectedChapters stored before.
            val list = QuestionsTransformer.transformToSmartReviewChapters(it)
            selectedChapters.clear()
            selectedChapters.addAll(list)
            list
        }
    }

    fun loadServerSmartReviewAllChapters(bookId: String, onlyError: Int) {
        // Takes onlyError as an Int passed straight through, and leaves selectedChapters
        // untouched.
        val flowable = questionRepository.getSmartReviewAllChapters(bookId, onlyError)
                .distinctUntilChanged(List<SmartReviewChapter>::hashCode)
        subscribeSuccess(flowable, smartReviewAllChapters, QuestionsTransformer::transformToSmartReviewChapters)
    }

    fun setSelectedChapters(chapters: List<QuestionsVO.Chapter>) {
        // Assigned with value, so this must run on the main thread; copying into selectedChapters
        // keeps getSelectedChapterList in step with the LiveData.
        this.smartReviewChapters.value = chapters
        this.selectedChapters.clear()
        this.selectedChapters.addAll(chapters)
    }

    /**
     * A list with the same hashCode as the previous one is not emitted again.
     */
    fun observeSmartReviewChapters(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Chapter>> {
        return smartReviewChapters.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }

    fun observeSmartReviewAllChapters(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Chapter>> {
        return smartReviewAllChapters.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }
    // end

    // 书本 -- Start
    fun observeBooks(lifecycleOwner: LifecycleOwner, mode: Int): Observable<List<QuestionsVO.Book>> {
        // combineLatest emits nothing until both books and the chapters for mode have a value,
        // then calls BookChapterCombiner again whenever either changes.
        return Observable.combineLatest(
                books.observableNotNull(lifecycleOwner),
                observeChapters(lifecycleOwner, mode),
                BookChapterCombiner)
    }

    fun observeSelectedBook(lifecycleOwner: LifecycleOwner): Observable<QuestionsVO.Book> {
        return selectedBook.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(QuestionsVO.Book::hashCode)
    }

    /**
     * Called from each list's first-page load, so books are requested again on every refresh.
     */
    private fun loadBooks() {
        subscribeSuccess(questionRepository.getWrongQuestionsBooks()
                .distinctUntilChanged(), books) {
            QuestionsTransformer.transformToBooks(it)
        }
    }

    fun selectBook(book: QuestionsVO.Book) {
        // currentBook is set first so the refreshes below send the new book id.
        currentBook = book
        // Every filter goes back to its starting value, -1 or an empty chapter id, so no filter
        // from the previous book is sent with the new one.
        this.wrongTypeId = -1
        this.graspTypeId = -1
        this.superiorCategoryId = -1
        this.chapterId = ""
        this.graspChapterId = ""
        // Set with value, so selectBook must run on the main thread; each refresh that follows
        // restarts its list at the first page.
        selectedBook.value = book

        // refresh wrong questions
        refreshWrongQuestions()

        // refresh grasp questions
        refreshGraspQuestions()

        // reload superior questions
        refreshSuperiorQuestions()
    }
    // end

    // 章节 -- Start
    fun observeChapters(lifecycleOwner: LifecycleOwner, mode: Int): Observable<List<QuestionsVO.Chapter>> {
        return getChaptersLiveData(mode).observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Chapter>::hashCode)
    }

    private fun loadChapters(mode: Int) {
        // The result goes to wrongChapters for MODE_WRONG and to graspChapters for any other mode.
        subscribeSuccess(questionRepository.getWrongQuestionsChapters(mode)
                .distinctUntilChanged(),
                getChaptersLiveData(mode)) {
            QuestionsTransformer.transformToChapters(it)
        }
    }

    private fun getChaptersLiveData(mode: Int): MutableLiveData<List<QuestionsVO.Chapter>> {
        return if (mode == MODE_WRONG) wrongChapters else graspChapters
    }
    // end

    // 作答方式、题型 -- Start
    fun observeWrongReasons(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Type>> {
        return wrongReasons.observableNotNull(lifecycleOwner)
                .distinctUntilChanged(List<QuestionsVO.Type>::hashCode)
    }

    fun loadWrongReasons() {
        // Mapped by LoadWrongReasonsMapper; these reasons are also fed to the wrong and grasp
        // transformers.
        subscribeSuccess(questionRepository.getErrorQuestionTypes()
                .distinctUntilChanged(), wrongReasons, LoadWrongReasonsMapper)
    }

    /**
     * Unlike the other observers, repeats are not dropped here.
     */
    fun observeQuestionTypes(lifecycleOwner: LifecycleOwner): Observable<List<QuestionsVO.Type>> =
            questionTypes.observableNotNull(lifecycleOwner)

    fun loadQuestionTypes() {
        subscribeSuccess(questionRepository.getOptimalQuestionTypes()
                .distinctUntilChanged(), questionTypes, LoadQuestionTypesMapper)
    }
    // end

    // 更新题目状态
    fun updateQuestionStatus(questionId: String, onSuccess: () -> Unit) {
        // observeOn moves the completion to the main thread, so onSuccess may touch views; it runs
        // only when the stream completes.
        questionRepository.updateQuestionStatus(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribeBy(onComplete = { onSuccess() })
    }

    /**
     * Modes other than the two constants give null.
     */
    fun getChapterId(mode: Int): String? = when (mode) {
        MODE_WRONG -> chapterId
        MODE_GRASP -> graspChapterId
        else -> null
    }

    /**
     * Modes other than the two constants give -1.
     */
    fun getTypeId(mode: Int): Int = when (mode) {
        MODE_WRONG -> wrongTypeId
        MODE_GRASP -> graspTypeId
        else -> -1
    }

    fun getSuperiorCategoryId(): Int {
        return superiorCategoryId
    }

    fun getSelectedBook(): QuestionsVO.Book? {
        return currentBook
    }

    fun getBookId(): String? {
        return currentBook?.bookId
    }

    fun getSelectedChapterList(): List<QuestionsVO.Chapter> {
        // Returns the internal list itself, so later loads or setSelectedChapters change what the
        // caller holds.
        return this.selectedChapters
    }

    // 智能复习
    fun publishSmartReviewTask(subjectCode: String, chapters: List<QuestionsVO.Chapter>) {
        // 拼接所有章节名称
        val chapterNames = chapters.joinToString("、") { it.text }
        // 拼接所有章节信息
        val chapterInfos = ArrayList<PublishTaskRequest.ChapterInfo>().apply {
            // Each chapter's value and text go into one ChapterInfo, in the order given.
            for (chapter in chapters) {
                this.add(PublishTaskRequest.ChapterInfo(chapter.value, chapter.text))
            }
        }
        // For example, chapters whose text is A and B give the name "A、B" and two ChapterInfo
        // entries.
        val request = PublishTaskRequest(TASK_TYPE_NORMAL, chapterNames, chapterInfos, subjectCode)
        // Unlike loadLastUnfinishedReview, no LOADING state is set before the request; requestData
        // from BaseViewModel writes the outcome into publishResult.
        requestData(publishResult, questionRepository.publishSmartReviewTask(request),
                BaseViewModel.ErrorInterceptor(6106) { "" })
    }

    fun loadLastUnfinishedReview() {
        // LOADING is set first so observers can show progress before the request returns.
        lastUnfinishedReview.value = RepositoryData.loading()
        requestData(lastUnfinishedReview, questionRepository.getLastUnfinishedTask(),
                BaseViewModel.ErrorInterceptor(6106) { "" })
    }

    fun clearResults() {
        // Set with value, so this runs on the main thread; observers of these public LiveData then
        // receive null.
        this.lastUnfinishedReview.value = null
        this.publishResult.value = null
    }

}
