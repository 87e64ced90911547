/*
 * Keeps a student's answers for one exam task in memory, saves them to a local answer cache
 * through AnswerCacheDao, and turns them into display text for each question. Plain answers live
 * in answerMap under the bare question id. Attachment entries (audio and images stored as
 * AudioUploadModel JSON) live under "questionId_clientTaskId". Image entries are also held as
 * parsed models in subjectUploadImgAnswerMap, whose index field gives their display order.
 * initFromLocal loads a question's rows; updateAnswer records a change, writes it, refreshes
 * displayResultMap and posts the position on changedIndex. examTaskId must be set before either
 * call, because every database read and write is scoped by it.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.model.AnswerCache
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.studentzone.repository.model.TaskMarkCache
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO

open class AnswerExerciseBaseViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "AnswerExerciseBaseViewModel"

        /**
         * The status flags are distinct bits, so the states of several attachments of one question
         * can be OR-ed into a single value that getSubjectiveQuestionAnswer reduces to one label
         * by priority.
         */
        private const val STATUS_ANSWERED = 2
        private const val STATUS_WAITING_FOR_UPLOAD = 4
        private const val STATUS_UPLOAD_FAILED = 8
        private const val STATUS_UPLOADING = 16
        private const val STATUS_RECORDING = 32
        /**
         * Wraps a status label in a font tag, so the text only shows red where it is rendered as
         * HTML.
         */
        private const val HTML_RED_TEXT_COLOR_FORMATTER = "<font color=#FB745D>%s</font>"
    }

    var subject: String? = null

    /**
     * Carries the list position whose display text was just refreshed in displayResultMap; it
     * starts at -1 so no real position is reported before the first updateAnswer.
     */
    val changedIndex = MutableLiveData<Int>()

    /**
     * Insertion-ordered, so the prefix scans in getAnswer and getAnswerString return attachment
     * answers in the order they were added.
     */
    val answerMap: MutableMap<String, List<String>> = LinkedHashMap()

    /**
     * Parsed image models keyed like the attachment entries of answerMap; each model's index is
     * both its display order and the order saved to the database.
     */
    private val subjectUploadImgAnswerMap = LinkedHashMap<String, AudioUploadModel>()

    /**
     * Set during construction by calling the open getDao, so an override runs before the
     * subclass's own properties are initialised and must not depend on them. It is null when
     * StudentDBHelper.db is null, and then every call made through this field is skipped.
     */
    private val dao = getDao() // DB接口

    /**
     * Maps a question's list position to the text built by getAnswerString; only updateAnswer
     * fills it.
     */
    val displayResultMap: MutableMap<Int, String> = LinkedHashMap() // 展示结果

    var examTaskId: String = ""// 任务id

    /**
     * Question ids that currently count as answered; getAnswerCount reports its size.
     */
    private val answeredSet = LinkedHashSet<String>()

    /**
     * One Gson instance is reused for every model parse and serialization in this class.
     */
    private val gson = GsonBuilder().create()

    /**
     * Per-question blank drafts, created once by initDefaultAnswerIfNeeded and edited in place by
     * putDraft; they are kept apart from answerMap, which that method may reset.
     */
    private val fillInBlankDraft = LinkedHashMap<String, List<String>>()

    init {
        changedIndex.value = -1
    }

    /**
     * Open so a subclass can supply another DAO or none.
     */
    protected open fun getDao(): AnswerCacheDao? {
        return StudentDBHelper.db?.answerCacheDao()
    }

    /**
     * Loads the cached rows of one question for examTaskId into the in-memory maps. Rows with
     * fileType 1 or 2 hold an AudioUploadModel JSON in their first answer and go under a compound
     * key; image models (type 1) also go into subjectUploadImgAnswerMap. Any other row is a plain
     * answer list under the bare id. Synchronized on this instance together with the other
     * image-map methods.
     */
    @Synchronized
    open fun initFromLocal(questionId: String) {
        dao?.getAnswerCache(examTaskId, questionId)?.let { answerCache ->
            if (answerCache.isEmpty()) return
            try {
                answerCache.forEach {
                    if (it.fileType == 1 || it.fileType == 2) {
                        // A row with an empty answer list, or a model with an empty mTaskId, is
                        // not loaded at all.
                        if (it.answers.isNotEmpty()) {
                            gson.fromJson(it.answers[0], AudioUploadModel::class.java)
                                .apply {
                                    if (mTaskId.isNotEmpty()) {
                                        val includesSubjectRecord = getQuestionType(
                                            questionId)
                                        // Type 5 entries are keyed by "questionId_taskId", as
                                        // are all other types. getAnswerString
                                        // and getImageAnswer then locate them by prefix match on
                                        // the question id.
                                        val key =
                                            if (includesSubjectRecord != null && includesSubjectRecord == 5) {
                                                "${questionId}_${mTaskId}"
                                            } else {
                                                "${questionId}_${mTaskId}"
                                            }
                                        // Stores the raw JSON string rather than the model, so
                                        // buildSubjectiveAnswer can read its upload status later.
                                        answerMap[key] = listOf(it.answers[0])
                                        // 图片答案由 subjectUploadImgAnswerMap 统一管理
                                        if (type == 1) {
                                            subjectUploadImgAnswerMap[key] = this
                                        }
                                    }
                                }
                        }
                    } else {
                        it.apply {
                            val cacheAnswerSize = answers.size
                            val cacheDraftCount = answers.filter { answer -> answer.isBlank() }.size
                            // A question counts as answered when at least one entry is non-blank:
                            // ["", "x", ""] has 3 entries and 2 blanks, so it counts, while ["",
                            // ""] does not.
                            if (cacheAnswerSize > 0 && cacheDraftCount < cacheAnswerSize) {
                                answeredSet.add(questionId)
                            }
                            answerMap[questionId] = answers
                        }
                    }
                }
                // Renumbers this question's images to 0..n-1 in their stored order and rewrites
                // only the rows whose index moved; indexes 0, 2 and 5 become 0, 1 and 2, and the
                // last two rows are saved again.
                subjectUploadImgAnswerMap
                    .filter { it.key.startsWith(questionId) && it.value.type == 1 }
                    .toList()
                    .sortedBy { it.second.index }
                    .forEachIndexed { index, pair ->
                        if (index != pair.second.index) {
                            pair.second.index = index
                            val cache = AnswerCache().apply {
                                this.questionId = questionId
                                this.taskId = examTaskId
                                this.clientTaskId = pair.second.mTaskId
                                this.fileType = 1
                                this.answers =
                                    transformSubjectiveResult(listOf(gson.toJson(pair.second)))
                            }
                            getDao()?.insertDB(cache)
                        }
                    }
            } catch (e: Exception) {
                // If any row fails to parse, the first row is loaded as a plain answer list under
                // the bare id; entries added to the maps before the failure stay there.
                answerCache[0].apply {
                    val cacheAnswerSize = answers.size
                    val cacheDraftCount = answers.filter { it.isNullOrBlank() }.size
                    if (cacheAnswerSize > 0 && cacheDraftCount < cacheAnswerSize) {
                        answeredSet.add(questionId)
                    }
                    answerMap[questionId] = answers
                }
            }
        }
    }

    /**
     * 查询图片应该存库的order
     */
    @Synchronized
    fun getImageTaskOrder(questionId: String, clientTaskId: String): Int {

        // Returns the order an image should be saved with. A key already present keeps its current
        // index. A new key gets one past the largest index under this question, or 0 for the first
        // image: existing indexes 0, 1 and 3 give 4.
        val key = "${questionId}_${clientTaskId}"
        return if (subjectUploadImgAnswerMap.containsKey(key)) {
            return subjectUploadImgAnswerMap[key]?.index ?: 0
        } else {
            val lastOrder = subjectUploadImgAnswerMap
                .filterKeys {
                    it.startsWith(questionId)
                }.toList()
                .sortedBy { it.second.index }
            if (lastOrder.isNotEmpty()) {
                val maxOrder = lastOrder.last().second.index
                maxOrder.plus(1)
            } else {
                0
            }
        }
    }

    /**
     * For type 5, collects the first entry of every "questionId_" attachment key and reduces their
     * statuses to one label; no entries give status 0 and so "". Other types read the list under
     * the bare id and return "" when it is missing or empty.
     */
    fun getAnswerString(type: Int, questionId: String): String? {
        if (type == 5) {
            val questionAnswer = ArrayList<String>()
            answerMap.forEach {
                if (it.key.startsWith("${questionId}_")) {
                    val info = it.value
                    if (info.isNotEmpty()) {
                        questionAnswer.add(info[0])
                    }
                }
            }
            return buildSubjectiveAnswer(questionAnswer)
        }
        val stringList = answerMap[questionId]
        if (stringList.isNullOrEmpty()) {
            return ""
        }
        return when (type) {
            // Type 4 runs its blank texts through the same status reduction, so empty blanks add
            // nothing and only status words or model JSON change which label wins.
            4 -> buildSubjectiveAnswer(stringList)
            6 -> StudentApplication.getApplication().resources
                .getString(R.string.subjective_status_answered)
            else -> { // 选项下标转为字母
                // Each entry must be a decimal option index: "0" becomes 'A' and "2" becomes 'C',
                // so ["0", "2"] shows as "AC".
                val builder = StringBuilder()
                for (string in stringList) {
                    builder.append((string.toInt() + 65).toChar())
                }
                builder.toString()
            }
        }
    }

    private fun buildSubjectiveAnswer(answer: List<String>): String {
        // ORs one flag per entry. Example: a model with uploadStatus 2 plus a "failed" marker
        // gives 2 or 8 = 10, which shows the red upload-failed text because failure outranks
        // answered.
        var status = 0
        answer.forEach {
            status = when (it) {
                "failed" -> status or STATUS_UPLOAD_FAILED
                "" -> {
                    status
                }
                "recording" -> status or STATUS_RECORDING
                "loading" -> {
                    status or STATUS_UPLOADING
                }
                else -> {
                    try {
                        val audioModel = gson.fromJson(it, AudioUploadModel::class.java)
                        when (audioModel.uploadStatus) {
                            0 -> status or STATUS_WAITING_FOR_UPLOAD
                            1 -> status or STATUS_UPLOADING
                            2 -> status or STATUS_ANSWERED
                            3 -> status or STATUS_UPLOAD_FAILED
                            5 -> status or STATUS_RECORDING
                            else -> status
                        }
                    } catch (e: Exception) {
                        // 无法解析的内容视为已作答
                        status or STATUS_ANSWERED
                    }
                }
            }
        }
        return getSubjectiveQuestionAnswer(status)
    }

    /**
     * Updates only the in-memory progress of a known image; an unknown key is ignored and nothing
     * is written to the database.
     */
    fun updateUploadProgressToCache(model: QiliuResponseModel) {
        val key = "${model.questionId}_${model.clientTaskId}"
        subjectUploadImgAnswerMap[key]?.process = model.uploadProgress
    }

    /**
     * Picks one label by priority: recording, then uploading, upload failed, waiting for upload,
     * answered; a status of 0 gives "".
     */
    private fun getSubjectiveQuestionAnswer(status: Int): String {
        return when {
            (status and STATUS_RECORDING) != 0 -> StudentApplication.getApplication()
                .getString(R.string.subjective_status_recording)
            (status and STATUS_UPLOADING) != 0 -> StudentApplication.getApplication()
                .getString(R.string.subjective_status_uploading)
            (status and STATUS_UPLOAD_FAILED) != 0 -> String.format(HTML_RED_TEXT_COLOR_FORMATTER,
                                                                    StudentApplication.getApplication()
                                                                        .getString(
                                                                            R.string.subjective_status_upload_failed))
            (status and STATUS_WAITING_FOR_UPLOAD) != 0 -> String.format(
                HTML_RED_TEXT_COLOR_FORMATTER,
                StudentApplication.getApplication()
                    .getString(R.string.subjective_status_waiting_for_upload))
            (status and STATUS_ANSWERED) != 0 -> StudentApplication.getApplication()
                .getString(R.string.subjective_status_answered)
            else -> ""
        }
    }

    /**
     * Only type 4 questions get default slots, sized by what StringUtils.search returns for the
     * literal marker; the dollar sign is escaped so Kotlin does not read it as a template. Null
     * details do nothing.
     */
    fun initDefaultAnswerIfNeeded(details: List<ExamQuestionVO>?) {
        details?.forEach {
            if (it.type == 4) {
                initDefaultAnswerIfNeeded(it.uuid,
                                          StringUtils.search(it.question, "\${blank}"))
            }
        }
    }

    /**
     * A cached answer list is kept only when its size equals size; otherwise it is replaced with
     * size empty strings, so cached text is dropped when the blank count differs. Example: 3
     * cached entries for a 4-blank question become ["", "", "", ""]. Drafts are created only when
     * absent and are never resized.
     */
    fun initDefaultAnswerIfNeeded(questionId: String, size: Int) {
        if (!answerMap.containsKey(questionId)) {
            answerMap[questionId] = arrayListOf<String>().apply {
                for (i in 0 until size) {
                    add("")
                }
            }
        } else {
            val list = answerMap[questionId]
            if (list.isNullOrEmpty() || list.size != size) {
                answerMap[questionId] = arrayListOf<String>().apply {
                    for (i in 0 until size) {
                        add("")
                    }
                }
            }
        }
        if (!fillInBlankDraft.containsKey(questionId)) {
            fillInBlankDraft[questionId] = arrayListOf<String>().apply {
                for (i in 0 until size) {
                    add("")
                }
            }
        }
    }

    /**
     * @param questionId 问题id
     * @param clientTaskId 非空时与questionId组成索引；为空时返回该问题下的所有答案
     */
    fun getAnswer(questionId: String, clientTaskId: String = ""): List<String>? {
        // Without a client task id, joins every list whose key starts with questionId, in map
        // insertion order, and returns an empty list rather than null when nothing matches.
        return if (clientTaskId.isNotEmpty()) {
            answerMap["${questionId}_${clientTaskId}"]
        } else {
            answerMap.filterKeys {
                it.startsWith(questionId)
            }.values.fold(arrayListOf()) { list, answer ->
                list.addAll(answer)
                list
            }
        }

    }

    /**
     * Reads only the bare-id entry and returns its first element, or "" when it is missing or
     * empty.
     */
    fun getSubjectBlankAnswer(questionId: String): String {
        val blankAnswer = answerMap[questionId]
        return if (blankAnswer.isNullOrEmpty()) "" else blankAnswer[0]
    }

    /**
     * The images of a question, ordered by index.
     */
    @Synchronized
    fun getImageAnswer(questionId: String, type: Int): List<AudioUploadModel> {
        return subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }.values.sortedBy { it.index }
    }

    /**
     * Records one answer change and refreshes its display. The key is the bare id for type 4 and
     * "questionId_clientTaskId" otherwise, but only type 5 writes answerMap under the compound
     * key; other types overwrite the bare-id list. Every path except deleting a type 5 attachment
     * inserts an AnswerCache row. The display text for index is then recomputed and posted.
     */
    @Synchronized
    fun updateAnswer(type: Int,
                     index: Int,
                     questionId: String,
                     answer: List<String>,
                     clientTaskId: String,
                     isDelete: Boolean = false,
                     fileType: Int = 0,
                     position: Int = 0) {
        val key = if (type == 4) questionId else "${questionId}_${clientTaskId}"
        val containAnswer = when (type) {
            // For type 5, a model whose uploadStatus is -1 first has its row and image entry
            // removed; answered then means the database still holds rows for the question. Strings
            // not shaped like JSON objects leave it false.
            5 -> {
                var isAnswered = false
                answer.forEach {
                    if (it.startsWith("{") && it.endsWith("}")) {
                        try {
                            val audio = gson.fromJson(it, AudioUploadModel::class.java)
                            if (audio.uploadStatus == -1) {
                                dao?.clearSubjectAnswer(examTaskId,
                                                        questionId,
                                                        clientTaskId)
                                subjectUploadImgAnswerMap.remove(key)
                            }
                            isAnswered = dao?.getAnswerCache(examTaskId, questionId)?.isNotEmpty()
                                ?: false
                        } catch (e: Exception) {
                            Logger.e(TAG, e.message.toString())
                        }
                    }
                }
                isAnswered
            }
            else -> answer.any { it.isNotEmpty() }
        }
        if (containAnswer) {
            answeredSet.add(questionId)
        } else {
            answeredSet.remove(questionId)
        }
        when (type) {
            5 -> {
                if (isDelete) {
                    answerMap.remove(key)
                    subjectUploadImgAnswerMap.remove(key)
                } else {
                    answerMap[key] = answer
                }
                // For type 5 this replaces the result above: the question counts as answered while
                // any answerMap key under its id remains.
                if (isSubjectQuestionHasAnswer(questionId)) {
                    answeredSet.add(questionId)
                } else {
                    answeredSet.remove(questionId)
                }
            }
            else -> {
                answerMap[questionId] = answer
            }
        }
        val answerCache = AnswerCache().apply {
            this.questionId = questionId
            this.taskId = examTaskId
            this.clientTaskId = clientTaskId
            // Type 4 rows are always saved with fileType 0, and type 5 answers pass through
            // transformSubjectiveResult so transient states are not saved.
            this.fileType = if (type == 4) 0 else fileType
            this.answers =
                if (type == 5) transformSubjectiveResult(answer) else answer
        }
        if (isDelete && type == 5) {
            dao?.clearSubjectAnswer(examTaskId, questionId, clientTaskId)
            subjectUploadImgAnswerMap.remove(key)
        } else {
            dao?.insertDB(answerCache)
            // 图片答案同时记入 subjectUploadImgAnswerMap
            if ((type == 5 || type == 4) && fileType == 1) {
                try {
                    val imageModel = gson.fromJson(answer[position], AudioUploadModel::class.java)
                    subjectUploadImgAnswerMap[key] = imageModel
                } catch (e: Exception) {
                }
            }
        }
        getAnswerString(type, questionId).let {
            displayResultMap[index] = if (it.isNullOrEmpty()) "" else it
        }
        // postValue can be called off the main thread; if several posts arrive before observers
        // run, only the last index is delivered.
        changedIndex.postValue(index)
    }

    private fun isSubjectQuestionHasAnswer(questionId: String): Boolean {
        return answerMap.filterKeys {
            it.startsWith(questionId)
        }.isNotEmpty()
    }

    /**
     * 将上传中或上传失败的状态重置为初始状态后再存库
     */
    private fun transformSubjectiveResult(answer: List<String>): List<String> {
        // Keeps only the first answer. The words "failed" and "loading" become "", and a model in
        // state 1 or 3 (uploading or failed) is saved as 0, so after a reload it shows as waiting
        // for upload. Unparseable text is logged and saved as "". Empty input gives an empty list.
        val newList = arrayListOf<String>()
        if (answer.isNotEmpty()) {
            val tempString: String
            tempString = when (answer[0]) {
                "failed" -> ""
                "loading" -> ""
                else -> {
                    try {
                        val audioModel = gson.fromJson(answer[0], AudioUploadModel::class.java)
                        if (audioModel.uploadStatus == 1 || audioModel.uploadStatus == 3) {
                            audioModel.uploadStatus = 0
                        }
                        gson.toJson(audioModel)
                    } catch (e: Exception) {
                        Logger.e(TAG, e.message.toString())
                        ""
                    }
                }
            }
            newList.add(tempString)
        }
        return newList
    }

    open fun getAnswerCount(): Int {
        return answeredSet.size
    }

    /**
     * 删除所有答案的本地缓存
     */
    fun clearLocalCache(taskId: String) {
        // Deletes the database rows for each answerMap key under the given task id; the in-memory
        // maps are left as they are.
        answerMap.forEach {
            dao?.clear(taskId, it.key)
        }
    }

    /**
     * Empties the plain answers, display texts and answered set when the view model is destroyed.
     */
    override fun onCleared() {
        displayResultMap.clear()
        answerMap.clear()
        answeredSet.clear()
    }

    /**
     * Expects the compound "questionId_clientTaskId" key.
     */
    fun checkExitTask(key: String): Boolean {
        return subjectUploadImgAnswerMap.containsKey(key)
    }

    @Synchronized
    fun getImageTaskIdList(questionId: String): List<String> {
        // The ids follow map insertion order, not image index; getImageTaskSortedList gives them
        // by index.
        val list = arrayListOf<String>()
        subjectUploadImgAnswerMap.filterKeys {
            it.startsWith(questionId)
        }.forEach {
            list.add(it.value.mTaskId)
        }
        return list
    }

    /**
     * Same as getImageTaskIdList, but only for images whose sourceType is at most 1, matching
     * getImageListOfWhiteBoard.
     */
    @Synchronized
    fun getImageTaskIdListOfWhiteBoard(questionId: String): List<String> {
        val list = arrayListOf<String>()
        subjectUploadImgAnswerMap.filterKeys {
            it.startsWith(questionId)
        }.forEach {
            if (it.value.sourceType <= 1) {
                list.add(it.value.mTaskId)
            }
        }
        return list
    }

    /**
     * Reorders a question's images to match pathList by localPath, and returns false at once for
     * type 4 or fewer than two paths. Each image whose position differs gets the new index, a
     * rewritten row and a refreshed answerMap entry. Example: order a, b, c with pathList [b, a,
     * c] sets a to 1 and b to 0, leaves c alone and returns true.
     */
    @Synchronized
    open fun reSortImageList(questionId: String, pathList: List<String>): Boolean {
        val questionType = getQuestionType(questionId)
        if (questionType == 4) {
            return false
        }
        if (pathList.size <= 1) {
            return false
        }
        val sortedList = subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }.values
            .sortedBy { it.index }
        var hasChanged = false
        sortedList.forEachIndexed { index, audioUploadModel ->
            val new = pathList.indexOf(audioUploadModel.localPath)
            if (new < 0) {
                hasChanged = false
            } else if (index != new) {
                audioUploadModel.index = new
                val answerCache = AnswerCache().apply {
                    this.questionId = questionId
                    this.taskId = examTaskId
                    this.clientTaskId = audioUploadModel.mTaskId
                    this.fileType = audioUploadModel.type
                    this.answers = listOf(gson.toJson(audioUploadModel))
                }
                getDao()?.insertDB(answerCache)
                val key = "${questionId}_${audioUploadModel.mTaskId}"
                answerMap[key] = answerCache.answers
                hasChanged = true
            }
        }
        return hasChanged
    }

    /**
     * Only images with sourceType 2, ordered by index.
     */
    fun getImageListOfCamera(questionId: String): List<AudioUploadModel> {
        return subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }.filter {
                it.value.sourceType == 2
            }.values.sortedBy { it.index }
    }

    fun getImageListOfWhiteBoard(questionId: String): List<AudioUploadModel> {
        return subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }.filter {
                it.value.sourceType <= 1
            }.values.sortedBy { it.index }
    }

    /**
     * Client task ids of this question's images in display order, skipping models with a blank
     * mTaskId.
     */
    @Synchronized
    fun getImageTaskSortedList(questionId: String): List<String> {
        return subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }
            .values
            .filter { !it.mTaskId.isBlank() }
            .sortedBy {
                it.index
            }
            .map {
                it.mTaskId
            }
    }

    /**
     * The audio and image operations below do nothing by default, and subclasses that handle
     * uploads override them; isAudioUploaded defaults to false and deleteImage to 0.
     */
    open fun isAudioUploaded(index: Int, taskId: String): Boolean {
        return false
    }

    open fun uploadAudio(index: Int, path: String, duration: Int, taskId: String) {}

    open fun deleteAudio(index: Int, taskId: String) {}

    open fun cancelUploadAudio(index: Int, taskId: String) {

    }

    open fun reUploadImage(index: Int, taskId: String) {

    }

    open fun deleteImage(index: Int, taskId: String): Int {
        return 0
    }

    /**
     * Defaults to null, so the type checks in initFromLocal and reSortImageList never match unless
     * a subclass overrides this.
     */
    protected open fun getQuestionType(questionId: String): Int? {
        return null
    }

    fun getImageList(questionId: String): List<AudioUploadModel> {

        return subjectUploadImgAnswerMap
            .filterKeys {
                it.startsWith(questionId)
            }.values.sortedBy { it.index }
    }

    /**
     * Writes into the list in place; the cast relies on it being the ArrayList built by
     * initDefaultAnswerIfNeeded. The call is ignored when no draft list exists or index is past
     * its end.
     */
    fun putDraft(questionId: String, index: Int, draft: String) {
        fillInBlankDraft[questionId]?.let {
            if (it.size > index) {
                val mutableDrafts = it as MutableList
                mutableDrafts[index] = draft
            }
        }
    }

    /**
     * Returns "" for an unknown question or an index past the end of its drafts.
     */
    fun getDraft(questionId: String, index: Int): String {
        val drafts = fillInBlankDraft[questionId]
        return if (!drafts.isNullOrEmpty() && drafts.size > index) {
            drafts[index]
        } else {
            ""
        }
    }

    /**
     * Saves the marked flag for the question in the task-mark table, scoped by examTaskId; nothing
     * happens when the database is unavailable.
     */
    fun updateMark(questionId: String, mark: Boolean) {
        val task = TaskMarkCache().apply {
            this.taskId = examTaskId
            this.questionId = questionId
            this.mark = mark
        }
        StudentDBHelper.db?.taskMarkDao()?.insertDB(task)
    }

    /**
     * Returns false when there is no database, no row, or an unmarked row.
     */
    fun isMark(questionId: String): Boolean {
        return StudentDBHelper.db?.taskMarkDao()?.isMark(examTaskId, questionId)?.mark ?: false
    }

    /**
     * Removes every mark stored for the current examTaskId.
     */
    fun clearMark() {
        StudentDBHelper.db?.taskMarkDao()?.clear(examTaskId)
    }
}
