/*
 * Keeps a student's exercise answers in memory, saves them to a database answer cache, and turns
 * them into per-question status text. loadAnswers fills answerMap from the cache, and also fills
 * uploadModelMap for image answers. updateAnswer writes a new answer to both memory and cache,
 * recomputes the item's summary and posts its index through currentIndex. Plain answers are keyed
 * by question id, while file answers use "questionId_clientTaskId" keys, so most lookups collect
 * every key that begins with the question id. Uploaded images carry an index that orders them
 * within a question, and that index is renumbered and persisted when the order changes.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.model.AnswerCache
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.studentzone.repository.model.TaskMarkCache
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel

open class AnswerExerciseBaseViewModel : BaseViewModel() {
    companion object

    var currentId: String? = null
    /**
     * Index of the last item whose status text changed. It starts at -1 in init, and updateAnswer
     * posts to it after refreshing statusTextMap.
     */
    val currentIndex = MutableLiveData<Int>()

    /**
     * Returns null here, so loadAnswers always uses composite keys for file answers. It also means
     * reSortImageList never takes its type-4 early return unless a subclass supplies types.
     */
    protected open fun getQuestionType(questionId: String): Int? = null

    @Synchronized
    open fun loadAnswers(questionId: String, localExerciseTaskType: Int) {
        // Any key starting with the id, plain or composite, counts as already loaded, so a second
        // call neither rereads the cache nor overwrites in-memory edits.
        if (answerMap.keys.any { it.startsWith(questionId) }) return// 答案在内存中不需要重新加载

        // Returns without loading when the DAO could not be created.
        val answers = answerCacheDao?.queryAnswersByTask(taskId, questionId) ?: return

        if (answers.isNullOrEmpty()) return

        try {
            answers.forEach {
                // Rows with fileType 1 or 2 are file answers handled further down. Every other row
                // is a per-slot text answer list stored under the plain question id.
                if (it.fileType != 1 && it.fileType != 2) {
                    val answerList = ArrayList<String>()
                    answerList.addAll(it.answers)
                    val size = answerList.size
                    val blankCount = answerList.filter { answer -> answer.isBlank() }.size
                    // The question is added to incompleteIds when at least one slot is non-blank:
                    // ["", "x"] counts, ["", ""] does not.
                    if (size > 0 && blankCount < size) {
                        incompleteIds.add(questionId)
                    }
                    if (4 == localExerciseTaskType) {
                        // Uploads that were not finished are marked as failed
                        answerList.forEachIndexed { index, answer ->
                            if (answer.startsWith("{") && answer.endsWith("}")) {
                                try {
                                    val audioUploadModel = gson.fromJson(answer, AudioUploadModel::class.java)
                                    // Status 2 is left alone; any other status becomes 3, which
                                    // buildStatusText shows as upload failed.
                                    if (audioUploadModel.uploadStatus != 2) {
                                        audioUploadModel.uploadStatus = 3
                                        answerList[index] = gson.toJson(audioUploadModel)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    answerMap[questionId] = answerList
                    // Moves on to the next cache row, skipping the file-answer branch below.
                    return@forEach
                }
                if (it.answers.isNullOrEmpty()) return@forEach
                // Only the first entry is read, and a parse failure here jumps to the outer catch
                // and its fallback.
                val model = gson.fromJson(it.answers[0], AudioUploadModel::class.java)
                if (model.mTaskId.isNotEmpty()) {
                    val questionType = getQuestionType(questionId)
                    // Question type 4 keeps a single key per question, while other types get one
                    // key per client task so several files can sit under one question.
                    val key =
                        if (questionType == 4) {
                            questionId
                        } else {
                            questionId + "_" + model.mTaskId
                        }
                    answerMap[key] = arrayListOf(it.answers[0])
                    // Only type 1 models are tracked as ordered images in uploadModelMap.
                    if (model.type == 1) {
                        uploadModelMap[key] = model
                    }
                }
            }

            // Renumbers this question's type-1 images to 0..n-1 in their stored order and persists
            // the ones that moved. For example, indexes 0, 2, 5 become 0, 1, 2, so the second and
            // third rows are rewritten.
            uploadModelMap
                .filterKeys { it.startsWith(questionId) }
                .filterValues { it.type == 1 }
                .toList()
                .sortedBy { it.second.index }
                .forEachIndexed { index, pair ->
                    if (index != pair.second.index) {
                        val model = pair.second
                        model.index = index
                        val answer =
                            AnswerCache().apply {
                                this.questionId = questionId
                                this.taskId = this@AnswerExerciseBaseViewModel.taskId
                                this.clientTaskId = model.mTaskId
                                this.fileType = 1
                                // toCacheAnswers keeps a single entry and resets an uploading or
                                // failed status to 0.
                                this.answers = toCacheAnswers(listOf(gson.toJson(model)))
                            }
                        createAnswerCacheDao()?.insertAnswer(answer)
                    }
                }
        } catch (e: Exception) {
            // Fallback when parsing or renumbering throws: the first cache row's raw answers are
            // stored under the plain id, using the same non-blank rule as above.
            answers[0].let {
                val wrongCount = if (it.answers.size > 0) it.answers.size else 0
                val failedCount =
                    if (it.answers.size > 0) {
                        it.answers.filter { it.isNullOrBlank() }.size
                    } else {
                        0
                    }
                if (wrongCount > 0 && failedCount < wrongCount) {
                    incompleteIds.add(questionId)
                }
                answerMap[questionId] = it.answers
            }
        }
    }

    /**
     * Each value is a list of answer strings, either one per blank or a single serialized model.
     */
    val answerMap = mutableMapOf<String, List<String>>()

    /**
     * Image upload models stored under the same composite keys as answerMap. Each model has an
     * index that orders images within its question.
     */
    private val uploadModelMap = mutableMapOf<String, AudioUploadModel>()

    private val gson: Gson = GsonBuilder().create()

    @Synchronized
    fun getImageTaskOrder(
        questionId: String,
        clientTaskId: String,
    ): Int {
        // An image that is already known keeps its index.
        val key = questionId + "_" + clientTaskId
        return if (uploadModelMap.containsKey(key)) {
            uploadModelMap[key]?.index ?: 0
        } else {
            // A new image goes after the highest index for the question: indexes 0, 1, 3 give 4,
            // and with no images the result is 0.
            uploadModelMap
                .filterKeys { it.startsWith(questionId) }
                .toList()
                .sortedBy { it.second.index }
                .run {
                    if (isNotEmpty()) {
                        last().second.index + 1
                    } else {
                        0
                    }
                }
        }
    }

    /**
     * Status text by item position, written by updateAnswer.
     */
    val statusTextMap = mutableMapOf<Int, String>()

    fun getAnswerSummary(
        questionType: Int,
        questionId: String,
    ): String =
        if (5 == questionType) {
            val answers = ArrayList<String>()
            answerMap.keys.forEach {
                if (it.startsWith("${questionId}_")) {
                    val answer = answerMap[it]
                    if (!answer.isNullOrEmpty()) {
                        answers.add(answer[0])
                    }
                }
            }
            buildStatusText(answers)
        } else {
            // A missing or empty list yields an empty summary.
            answerMap[questionId]?.let { answers ->
                if (answers.isEmpty()) {
                    ""
                } else {
                    when (questionType) {
                        4 -> buildStatusText(answers)
                        6 -> {
                            InitContentProvider
                                .getAppContext()
                                .resources
                                .getString(R.string.subjective_status_answered)
                        }
                        else -> {
                            // Option indexes become letters: 0 -> A, 1 -> B, ...
                            val answerText = StringBuilder()
                            // Each entry must parse as an Int; for example, ["0", "2"] gives "AC".
                            answers.forEach {
                                answerText.append((65 + it.toInt()).toChar())
                            }
                            answerText.toString()
                        }
                    }
                }
            } ?: ""
        }

    /**
     * ORs one flag per entry and lets flagsToStatusText pick the highest-priority one. As a
     * result, a single recording or uploading entry decides the text for the whole question.
     */
    private fun buildStatusText(answers: List<String>): String {
        var flags = 0

        answers.forEach {
            when (it) {
                "" -> {}
                "loading" -> flags = flags or 0x10
                "recording" -> flags = flags or 0x20
                "failed" -> flags = flags or 8
                else -> {
                    // An entry that is not a JSON object gives a null model and counts as answered
                    // (2). Unknown statuses add no flag.
                    val model =
                        try {
                            gson.fromJson(it, AudioUploadModel::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    flags =
                        flags or
                        when (model?.uploadStatus) {
                            0 -> 4
                            1 -> 0x10
                            2 -> 2
                            3 -> 8
                            5 -> 0x20
                            null -> 2
                            else -> 0
                        }
                }
            }
        }
        return flagsToStatusText(flags)
    }

    /**
     * Only updates an image already in uploadModelMap; progress for an unknown key is dropped.
     */
    fun updateUploadProgress(model: QiliuResponseModel) {
        val key =
            model.questionId + "_" + model.clientTaskId
        uploadModelMap[key]?.apply {
            process = model.uploadProgress
        }
    }

    // Flags: 0x20 recording, 0x10 uploading, 8 upload failed, 4 waiting for upload, 2 answered
    private fun flagsToStatusText(flags: Int): String {
        // Checks run from recording down to answered, so flags 0x10 or 2 (uploading plus answered)
        // show the uploading text.
        if (flags and 0x20 != 0) {
            return InitContentProvider.getAppContext().getString(R.string.subjective_status_recording)
        }
        if (flags and 0x10 != 0) {
            return InitContentProvider.getAppContext().getString(R.string.subjective_status_uploading)
        }
        if (flags and 8 != 0) {
            // The failed and waiting texts are wrapped in a font tag, so they are HTML markup
            // rather than plain text.
            return String.format(
                "<font color=#FB745D>%s</font>",
                InitContentProvider
                    .getAppContext()
                    .getString(R.string.subjective_status_upload_failed),
            )
        }
        if (flags and 4 != 0) {
            return String.format(
                "<font color=#FB745D>%s</font>",
                InitContentProvider
                    .getAppContext()
                    .getString(R.string.subjective_status_waiting_for_upload),
            )
        }
        return if (flags and 2 != 0) {
            InitContentProvider.getAppContext().getString(R.string.subjective_status_answered)
        } else {
            ""
        }
    }

    /**
     * Only type 4 questions get slots, one per "${blank}" placeholder in the question text. A null
     * list does nothing.
     */
    fun initBlankAnswers(questions: List<ExamQuestionVO>?) {
        questions?.forEach {
            if (it.type == 4) {
                initAnswerSlots(
                    it.uuid,
                    StringUtils.countOccurrences(it.question, "\${blank}"),
                )
            }
        }
    }

    fun initAnswerSlots(
        questionId: String,
        count: Int,
    ) {
        // The answer list is replaced with empty strings when it is absent, empty or of another
        // length; count 3 over a stored list of 2 drops those 2 answers. Drafts are only created
        // when absent and are never resized.
        if (answerMap.containsKey(questionId).not()) {
            answerMap[questionId] = ArrayList<String>().apply { repeat(count) { add("") } }
        } else {
            val list = answerMap[questionId]
            if (list.isNullOrEmpty() || list.size != count) {
                answerMap[questionId] = ArrayList<String>().apply { repeat(count) { add("") } }
            }
        }
        if (draftMap.containsKey(questionId).not()) {
            draftMap[questionId] = ArrayList<String>().apply { repeat(count) { add("") } }
        }
    }

    fun getAnswer(
        questionId: String,
        clientTaskId: String = "",
    ): List<String>? =
        if (clientTaskId.isNotEmpty()) {
            // With a client task id this is an exact lookup and may return null.
            val key = questionId + "_" + clientTaskId
            answerMap[key]
        } else {
            // Without a client task id it concatenates the lists of every key beginning with the
            // question id, in map insertion order, and never returns null.
            val answers = ArrayList<String>()
            answerMap.keys.forEach {
                if (it.startsWith(questionId)) {
                    answerMap[it]?.apply {
                        answers.addAll(this)
                    }
                }
            }
            answers
        }

    /**
     * Reads only the plain-id entry, so composite-key answers are not seen. Returns an empty
     * string when there is no entry.
     */
    fun getFirstAnswer(questionId: String): String = answerMap[questionId]?.getOrNull(0) ?: ""

    /**
     * Returns every image model for the question, ordered by index.
     */
    @Synchronized
    fun getImageAnswer(
        questionId: String,
        questionType: Int,
    ): List<AudioUploadModel> =
        uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .map { it.value }
            .sortedBy { it.index }

    /**
     * Draft text per question and slot, sized by initAnswerSlots and kept only in memory.
     */
    private val draftMap = mutableMapOf<String, MutableList<String>>()

    /**
     * Returns 0 here; subclasses may supply a count.
     */
    open fun getExtraCount(
        questionType: Int,
        taskId: String,
    ): Int = 0

    fun setDraft(
        questionId: String,
        index: Int,
        draft: String,
    ) {
        // Ignored when the question has no draft list or the index is past its end.
        draftMap[questionId]?.apply {
            if (this.size > index) {
                this[index] = draft
            }
        }
    }

    fun getDraft(
        questionId: String,
        index: Int,
    ): String {
        val drafts = draftMap[questionId]
        if (drafts.isNullOrEmpty()) return ""
        return if (drafts.size > index) drafts[index] else ""
    }

    fun setMark(
        questionId: String,
        isSet: Boolean,
    ) {
        // Marks are persisted per taskId and question. Nothing happens when the database is
        // unavailable.
        StudentDBHelper.database
            ?.taskMarkDao()
            ?.insertTaskMark(
                TaskMarkCache().apply {
                    taskId = this@AnswerExerciseBaseViewModel.taskId
                    this.questionId = questionId
                    mark = isSet
                },
            )
    }

    /**
     * Returns false when the database, DAO or row is missing.
     */
    fun getMark(questionId: String): Boolean =
        StudentDBHelper.database
            ?.taskMarkDao()
            ?.queryTaskMarkByTaskAndQuestion(
                taskId,
                questionId,
            )?.mark ?: false

    /**
     * Removes every mark for the current taskId.
     */
    fun clearMarks() {
        StudentDBHelper.database
            ?.taskMarkDao()
            ?.deleteTaskMarksByTaskId(taskId)
    }

    @Synchronized
    fun updateAnswer(
        questionType: Int,
        idx: Int,
        questionId: String,
        answer: List<String>,
        clientTaskId: String,
        needDeleteCache: Boolean = false,
        fileType: Int = 0,
        answerIndex: Int = 0,
    ) {
        // Uses the same keying as loadAnswers: type 4 under the plain id, other types under
        // questionId_clientTaskId.
        val key = if (questionType != 4) questionId + "_" + clientTaskId else questionId

        // For type 5, the flag depends on whether the cache still holds rows for the question
        // after any status -1 entry has been cleared. Other types only need one non-empty entry.
        val needMark =
            if (questionType == 5) {
                var hasCache = false
                answer.forEach {
                    if (it.startsWith("{") && it.endsWith("}")) {
                        try {
                            val model = gson.fromJson(it, AudioUploadModel::class.java)
                            if (model.uploadStatus == -1) {
                                answerCacheDao?.updateAnswer(taskId, questionId, clientTaskId)
                                uploadModelMap.remove(key)
                            }
                            hasCache = answerCacheDao?.queryAnswersByTask(taskId, questionId)?.isNotEmpty() == true
                        } catch (e: Exception) {
                            Logger.error("AnswerExerciseBaseViewModel", e.message.toString())
                        }
                    }
                }
                hasCache
            } else {
                answer.any { it.isNotEmpty() }
            }

        if (needMark) {
            incompleteIds.add(questionId)
        } else {
            incompleteIds.remove(questionId)
        }

        // Non-type-5 answers replace the plain-id list. Type 5 answers are stored or removed under
        // the composite key.
        if (questionType != 5) {
            answerMap[questionId] = answer
        } else if (questionType != 6) {
            if (needDeleteCache) {
                answerMap.remove(key)
                uploadModelMap.remove(key)
            } else {
                answerMap[key] = answer
            }
            // For type 5 this replaces the earlier decision: any remaining key for the question
            // counts.
            val hasAnswer = answerMap.keys.any { it.startsWith(questionId) }
            if (hasAnswer) {
                incompleteIds.add(questionId)
            } else {
                incompleteIds.remove(questionId)
            }
        }

        // Builds the cache row for this answer. Type 4 rows always get fileType 0, and type 5 rows
        // keep only their normalized first entry.
        val cache =
            AnswerCache().apply {
                this.questionId = questionId
                this.taskId = this@AnswerExerciseBaseViewModel.taskId
                this.clientTaskId = clientTaskId
                this.fileType = if (questionType == 4) 0 else fileType
                this.answers =
                    if (questionType == 5) {
                        toCacheAnswers(answer)
                    } else {
                        answer
                    }
            }

        // Deleting a type 5 file calls the DAO's updateAnswer instead of inserting, and drops the
        // file's image model.
        if (needDeleteCache && questionType == 5) {
            answerCacheDao?.updateAnswer(taskId, questionId, clientTaskId)
            uploadModelMap.remove(key)
        } else {
            answerCacheDao?.insertAnswer(cache)
            // For file answers, the model at answerIndex is also tracked as an image. A bad index
            // or an unparseable entry is swallowed, leaving uploadModelMap unchanged.
            if ((questionType == 5 || questionType == 4) && fileType == 1) {
                try {
                    val imgUploadModel = gson.fromJson(answer[answerIndex], AudioUploadModel::class.java)
                    uploadModelMap[key] = imgUploadModel
                } catch (e: Exception) {
                }
            }
        }
        // The summary is recomputed after the maps change. postValue lets this method run off the
        // main thread.
        val res = getAnswerSummary(questionType, questionId)
        statusTextMap[idx] = res
        currentIndex.postValue(idx)
    }

    /**
     * Question ids counted by getIncompleteCount. An id is added when its question holds any
     * answer content and removed when that content is cleared.
     */
    private val incompleteIds = mutableSetOf<String>()

    /**
     * Open so subclasses can supply their own DAO; null when the database is unavailable.
     */
    protected open fun createAnswerCacheDao(): AnswerCacheDao? =
        StudentDBHelper.database
            ?.answerCacheDao()

    /**
     * Created once at construction, whereas the renumbering paths call createAnswerCacheDao again.
     */
    private val answerCacheDao = createAnswerCacheDao()

    /**
     * Task used by every cache and mark query, so it must be set before loading or saving.
     */
    var taskId: String = ""
    /**
     * This hook and the three below do nothing here; subclasses override the ones they need.
     */
    open fun onImagePrepared(
        questionType: Int,
        path: String,
        idx: Int,
        taskId: String,
    ) {
    }

    open fun onItemUpdated(
        idx: Int,
        taskId: String,
    ) {
    }

    open fun onAnswerChanged(
        questionType: Int,
        taskId: String,
    ) {
    }

    open fun onItemRemoved(
        idx: Int,
        taskId: String,
    ) {
    }

    open fun getIncompleteCount(): Int {
        return incompleteIds.size
    }

    /**
     * Deletes cache rows under the given task for every key in answerMap, composite keys included.
     * The in-memory maps are left as they are.
     */
    fun clearCacheForTask(taskId: String) {
        answerMap.keys.forEach {
            answerCacheDao?.deleteAnswersByTask(taskId, it)
        }
    }

    init {
        currentIndex.value = -1
    }

    override fun onCleared() {
        statusTextMap.clear()
        answerMap.clear()
        incompleteIds.clear()
    }

    /**
     * Reduces an answer to a one-entry list for the cache; empty input gives an empty list.
     * "failed", "loading" or an unparseable first entry give [""]. A model in status 1 or 3 is
     * saved as 0, so after reloading it shows as waiting for upload.
     */
    private fun toCacheAnswers(answer: List<String>): List<String> {
        val cacheAnswers = ArrayList<String>()
        if (answer.isNotEmpty()) {
            var cacheAnswer = ""
            if (answer[0] != "failed" && answer[0] != "loading") {
                try {
                    val model = gson.fromJson(answer[0], AudioUploadModel::class.java)
                    if (model.uploadStatus == 1 ||
                        model.uploadStatus == 3
                    ) {
                        model.uploadStatus = 0
                    }
                    cacheAnswer = gson.toJson(model)
                } catch (e: Exception) {
                    Logger.error("AnswerExerciseBaseViewModel", e.message.toString())
                }
            }
            cacheAnswers.add(cacheAnswer)
        }
        return cacheAnswers
    }

    /**
     * Checks for an exact composite key.
     */
    fun hasImage(key: String) = uploadModelMap.containsKey(key)

    /**
     * Task ids of the question's images with sourceType at most 1, in map order rather than index
     * order.
     */
    @Synchronized
    fun getSourceTaskIds(questionId: String): List<String> =
        ArrayList<String>().apply {
            uploadModelMap
                .filterKeys { it.startsWith(questionId) }
                .map { it.value }
                .toList()
                .forEach {
                    if (it.sourceType <= 1) {
                        this.add(it.mTaskId)
                    }
                }
        }

    /**
     * Applies a new order given as local paths. Each model whose position in pathList differs from
     * its place in index order takes that position as its index, is rewritten to the cache as raw
     * JSON, and is mirrored into answerMap. For example, images a(0) and b(1) with paths [b, a]
     * swap indexes and return true. Returns false for type 4 or for fewer than two paths.
     */
    @Synchronized
    open fun reSortImageList(
        questionId: String,
        pathList: List<String>,
    ): Boolean {
        val questionType = getQuestionType(questionId)
        if (questionType == 4) return false
        if (pathList.size <= 1) return false
        return uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .map { it.value }
            .sortedBy { it.index }
            .foldIndexed(false) { index, acc, model ->
                val listIndex = pathList.indexOf(model.localPath)
                when {
                    listIndex < 0 -> false
                    index != listIndex -> {
                        model.index = listIndex
                        val answer =
                            AnswerCache().apply {
                                this.questionId = questionId
                                this.taskId = this@AnswerExerciseBaseViewModel.taskId
                                this.clientTaskId = model.mTaskId
                                this.fileType = model.type
                                this.answers = listOf(gson.toJson(model))
                            }
                        createAnswerCacheDao()?.insertAnswer(answer)
                        answerMap[questionId + "_" + model.mTaskId] = answer.answers
                        true
                    }
                    else -> acc
                }
            }
    }

    /**
     * Images with sourceType 2, ordered by index.
     */
    fun getImageListOfCamera(questionId: String) =
        uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .filterValues { it.sourceType == 2 }
            .map { it.value }
            .sortedBy { it.index }

    /**
     * Images with sourceType at most 1, ordered by index.
     */
    fun getImageListOfWhiteBoard(questionId: String) =
        uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .filterValues { it.sourceType <= 1 }
            .map { it.value }
            .sortedBy { it.index }

    /**
     * Client task ids of the question's images in index order, skipping blank ids.
     */
    @Synchronized
    fun getImageTaskSortedList(questionId: String): List<String> =
        uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .map { it.value }
            .filter { it.mTaskId.isNotBlank() }
            .sortedBy { it.index }
            .map { it.mTaskId }

    fun getImageList(questionId: String) =
        uploadModelMap
            .filterKeys { it.startsWith(questionId) }
            .map { it.value }
            .sortedBy { it.index }
}
