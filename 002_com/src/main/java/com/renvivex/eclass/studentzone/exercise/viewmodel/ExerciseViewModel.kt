/*
 * Runs an exam-answering screen: it loads the exam into examDetailData, whose question list every
 * index-based lookup reads, times each question, sends answers to the answer cache with a delay
 * and commits the exam. Pictures and audio go through the shared AttachmentUploadManager, whose
 * callbacks land here. Each attachment is kept under an "index_clientTaskId" key in local maps and
 * is also written to the answer cache as AudioUploadModel JSON by saveUploadState or
 * updateCacheAudioAnswer. Upload status 1 marks uploading, 2 uploaded (a download URL) and 3
 * failed, and areAllUploadsDone reads the same scheme. getExamDetail must have delivered data
 * before index-based methods run, and switchQuestion must have started timing before submitAnswers
 * sends anything.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.exercise.manager.AttachmentUploadManager
import com.renvivex.eclass.studentzone.exercise.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamDetailActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseDetailTransformer
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ImageUploadModel
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.studentzone.repository.model.TaskExerciseTimeCache
import com.renvivex.eclass.studentzone.repository.model.TaskPerExerciseTimeCache
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * As IUploadCallback it receives success, progress and error reports; these are routed by
 * responseModel.type, 1 for pictures and 2 for audio, and find the question at questionOrder minus
 * one.
 */
class ExerciseViewModel : AnswerExerciseBaseViewModel(), AttachmentUploadManager.IUploadCallback {
    private val repository = ExerciseRepository()

    /**
     * A shared instance: init sets this view model as its callback, replacing any earlier one, and
     * onCleared sets it back to null.
     */
    private val attachmentUploader = AttachmentUploadManager.instance

    /**
     * Filled on image and audio upload success with download URL to local file pairs.
     */
    private val fileMapManager = UploadFileMapManager.instance

    private val detailTransformer = ExerciseDetailTransformer()

    /**
     * Picture uploads keyed by "index_clientTaskId", e.g. "2_abc" for question index 2;
     * handleImageUploadSuccess and getExtraCount build the same key to find them.
     */
    private val imageUploadModels = LinkedHashMap<String, ImageUploadModel>()

    /**
     * Local file per client task id, read on upload success to record the URL-to-file mapping.
     */
    private val localPaths = LinkedHashMap<String, String>()


    /**
     * Audio models under the same key scheme as imageUploadModels; upload callbacks change their
     * uploadStatus in place and write them back to the cache as JSON.
     */
    private var audioUploadModels = LinkedHashMap<String, AudioUploadModel>()

    private val gson = GsonBuilder().create()


    /**
     * Indexes of questions whose audio saveAudio kept without uploading; onImagePrepared removes
     * them.
     */
    private val pendingIndexes = mutableSetOf<Int>()

    /**
     * Null when the database is unavailable; every use goes through ?., so time caching is then
     * skipped and getSavedExerciseTime returns 0.
     */
    private val taskExerciseTimeDao = StudentDBHelper.instance.getDatabase()?.taskExerciseTimeDao()
    private val taskPerExerciseTimeDao = StudentDBHelper.instance.getDatabase()?.taskPerExerciseTimeDao()

    // 提交答案的结果（获得的星数）
    val postAnswerResult = MutableLiveData<RepositoryData<Int>>()

    /**
     * The loaded exam; flagsToStatusText, getQuestionType and the upload handlers all index into
     * its examDetailVOList.
     */
    val examDetailData = MutableLiveData<RepositoryData<ExamDetailActivityVO>>()

    /**
     * Set directly on the main thread and posted from upload callbacks.
     */
    val attachmentUploadResult = MutableLiveData<AttachmentUploadVO>()

    /**
     * Holds countTime for a time-limited exam, or -1 when it has no limit.
     */
    val timerLeftResult = MutableLiveData<RepositoryData<Long>>()

    // 每题独立计时：记录每道题的累计用时（秒）
    var questionTimes: IntArray = IntArray(1)

    // 当前计时切片的起始时间（毫秒）
    private var segmentStartMillis: Long = 0L

    // 当前正在答的题目 index，未开始计时时为 -1
    private var currentQuestion: Int = -1


    // 保存上次提交的 answer 内容，避免重复提交相同的答案
    private val lastAnswers = CopyOnWriteArrayList<ExamAnswer.Answer>()

    // 防抖定时器 - 用于延迟提交答案,避免频繁请求
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The newest answer built by submitAnswers; a delayed send reads this field when it runs, not
     * the answer of the call that posted it.
     */
    private var pendingAnswer = ExamAnswer()

    /**
     * Registration lasts until onCleared, so upload results from earlier screens can also arrive
     * here.
     */
    init {
        attachmentUploader.callback = this
    }


    /**
     * Publishes loading first, then maps the fetched detail into an ExamDetailActivityVO;
     * per-question times are restored before the transform so timing carries over between
     * sessions.
     */
    fun getExamDetail(taskId: String): LiveData<RepositoryData<ExamDetailActivityVO>> {
        examDetailData.value = RepositoryData.loading()
        requestData(examDetailData, repository.fetchExamDetail(taskId)) {
            // A missing DAO or row gives null, which leads to fresh times; questions must be
            // non-null because of the !! below.
            val questionTimesCache: TaskPerExerciseTimeCache? = taskPerExerciseTimeDao?.queryPerExerciseTimeByTaskId(taskId)
            // 缓存的每题用时与题目数量一致时沿用缓存，否则重新计时
            questionTimes = if (questionTimesCache?.time != null && questionTimesCache.time.size == it.questions!!.size) {
                questionTimesCache.time
            } else {
                // E.g. a cache of 8 times for 10 questions is dropped and 10 zeroes start.
                IntArray(it.questions!!.size)
            }
            // The transformer is given this view model along with the data.
            detailTransformer.transformData(it, this)
        }
        return examDetailData
    }

    fun getTimerLeft(taskId: String) {
        // -1 lets observers tell an exam without a time limit from one with a countdown.
        requestData(timerLeftResult, repository.getTimeLeft(taskId)) { timeInfo ->
            if (timeInfo.timelimited) timeInfo.countTime else -1L
        }
    }

    /**
     * The result only passes through a plain RepositorySubscriber on the main thread; nothing is
     * published to LiveData.
     */
    fun startExercise(taskId: String) {
        repository.updateExamStatus(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RepositorySubscriber<Any>())
    }


    fun postAnswer(taskId: String) {
        // When the commit result arrives, the task's local answers, saved times and marks are
        // cleared before the star count is worked out.
        requestData(postAnswerResult, repository.commitExamAnswer(taskId)) {
            clearCacheForTask(taskId)
            clearTaskTimes(taskId)
            clearMarks()
            // Only a gain is reported: before 3 and after 5 gives 5; before 5 and after 5 gives 0.
            if (it.afterCommitStar > it.beforeCommitStar) {
                it.afterCommitStar
            } else {
                0
            }
        }
    }

    // 缓存答案 - 答案为空或与上次相同时不提交（immediate 除外），非立即提交时延迟3秒发送
    fun submitAnswers(taskId: String, usedTime: Int, answers: List<ExamAnswer.Answer>, immediate: Boolean = false): LiveData<RepositoryData<Unit>> {
        // Each call returns its own LiveData; the early return below sets success at once without
        // any request.
        val result = MutableLiveData<RepositoryData<Unit>>()
        // && binds tighter than ||, so this reads ((unchanged or empty) and not immediate) or no
        // question timed yet; with currentQuestion at -1 even an immediate submit returns success
        // unsent.
        if ((buildStatusText(answers) || answers.isEmpty()) && !immediate || currentQuestion < 0) {
            result.value = RepositoryData.success(Unit)
            return result
        } else {
            // Replaced before scheduling, so whichever send runs uses the newest answers, usedTime
            // and commitTime.
            pendingAnswer = ExamAnswer().apply {
                this.taskId = taskId
                this.answers = answers
                this.usedTime = usedTime
                commitTime = System.currentTimeMillis()
            }
            // 防抖逻辑: 立即提交时取消等待中的提交,否则延迟3秒后发送最新的答案
            if (immediate) {
                // Drops every delayed send still queued on this handler so none of them sends
                // again after this immediate one.
                mainHandler.removeCallbacksAndMessages(null)
                sendAnswer(pendingAnswer, result)
            } else {
                // Each call posts its own runnable 3000 ms out; the first to run clears the others
                // and sends pendingAnswer into the result of the call that posted it.
                mainHandler.postDelayed(
                    {
                        mainHandler.removeCallbacksAndMessages(null)
                        sendAnswer(pendingAnswer, result)
                    },
                    3000
                )
            }
            return result
        }
    }

    // 实际发送答案的函数
    private fun sendAnswer(answer: ExamAnswer, data: MutableLiveData<RepositoryData<Unit>>) {
        // Results come on the main thread because the handlers set LiveData values directly.
        repository.cacheExamAnswer(answer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<Unit>() {
                // Stops onComplete from reporting success or updating lastAnswers after an error.
                private var hasError = false
                override fun onError(e: Throwable?) {
                    hasError = true
                    // Only ApiException produces an error value: code -17 is reported as
                    // "network_error", any other code as "server_error", with the status code
                    // attached.
                    if (e is ApiException) {
                        data.value = RepositoryData.error(
                            if (e.code == -17) "network_error" else "server_error",
                            null,
                            e.statusCode
                        )
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    if(!hasError){
                        // Updated only after a successful send, so a failed send doesn't make the
                        // same answers look unchanged to the next submitAnswers.
                        lastAnswers.clear()
                        lastAnswers.addAll(answer.answers)
                        data.value = RepositoryData.success(Unit)
                    }
                }
            })
    }

    /**
     * True only when list has lastAnswers' size and equal elements in the same order; [a, b]
     * against [a, c] is false, and two empty lists are true.
     */
    private fun buildStatusText(list: List<ExamAnswer.Answer>): Boolean {
        if (lastAnswers.size == list.size) {
            for (index in 0 until lastAnswers.size) {
                if (list[index] != lastAnswers[index]) return false
            }
            return true
        } else {
            return false
        }
    }

    /**
     * 存储做题用时（秒），同时保存每道题的独立用时
     */
    fun saveExerciseTime(taskId: String, time: Int) {
        // Negative times are ignored; zero is stored.
        if (time < 0) return
        // 1. 保存整卷总时
        taskExerciseTimeDao?.let {
            val taskExerciseTimeCache = TaskExerciseTimeCache().apply {
                this.taskId = taskId
                this.time = time
            }
            it.insertExerciseTime(taskExerciseTimeCache)
        }
        // 2. 保存每题独立时间到 taskPerExerciseTime 缓存
        taskPerExerciseTimeDao?.let {
            // questionTimes holds only time already settled by switchQuestion or
            // flushQuestionTime; a running segment is left out unless one of them ran first.
            val taskPerExerciseTimeCache = TaskPerExerciseTimeCache().apply {
                this.taskId = taskId
                this.time = questionTimes
            }
            it.insertPerExerciseTime(taskPerExerciseTimeCache)
        }
    }

    fun getSavedExerciseTime(taskId: String): Int {
        // Returns 0 when there is no DAO or no row for the task.
        if (taskExerciseTimeDao?.queryExerciseTimeByTaskId(taskId) != null) {
            val taskExerciseTimeCache = taskExerciseTimeDao.queryExerciseTimeByTaskId(taskId)
            return taskExerciseTimeCache!!.time
        }
        return 0
    }

    private fun clearTaskTimes(taskId: String) {
        // 提交成功后清空本地整卷与独立计时缓存
        taskExerciseTimeDao?.deleteExerciseTimeByTaskId(taskId)
        taskPerExerciseTimeDao?.deletePerExerciseTimeByTaskId(taskId)
    }

    fun isAttachmentUploading(): Boolean {
        // Asks only the shared uploader; cached states don't count here.
        return attachmentUploader.hasUploadingTasks()
    }

    fun hasPendingUploads(): Boolean {
        return pendingIndexes.isNotEmpty()
    }

    /**
     * Checks this.taskId's cached answers of file types 1 and 2, then the audio answers of the
     * loaded exam; any model whose uploadStatus isn't 2 makes the result false, so failed uploads
     * (3) count as not done.
     */
    fun areAllUploadsDone(): Boolean {
        val cacheDao = createAnswerCacheDao()
        val answerCaches = cacheDao?.queryAnswersByTaskAndFileTypes(taskId, 1, 2)
        // With no such cached entries the result depends on audio alone.
        if (answerCaches.isNullOrEmpty()) return areAllAudioUploaded()
        var imgUploaded = true
        answerCaches.forEach { answerCache ->
            val answers = answerCache.answers
            // Only the first element of each cached answer list is parsed.
            if (!answers.isNullOrEmpty() && gson.fromJson(answers[0], AudioUploadModel::class.java)
                    .uploadStatus != 2
            ) {
                imgUploaded = false
            }
        }
        return imgUploaded && areAllAudioUploaded()
    }

    /**
     * 检查所有音频是否都已上传完成
     * @return true 如果所有音频已上传完成或没有音频,false 如果有音频正在上传
     */
    private fun areAllAudioUploaded(): Boolean {
        // Only type 4 questions are checked; the return inside forEach leaves the whole function,
        // since forEach is inline.
        examDetailData.value?.data?.examDetailVOList?.forEach { vo ->
            if (vo.type == 4) {
                getAnswer(vo.uuid)?.let { answers ->
                    for (answer in answers) {
                        try {
                            // Answers that aren't AudioUploadModel JSON are skipped and never
                            // block completion.
                            val audioModel = gson.fromJson(answer, AudioUploadModel::class.java)
                            // 如果任何音频还没有上传完成,返回 false
                            if (audioModel.uploadStatus != 2) {
                                return false
                            }
                        } catch (e: Exception) {
                            // 忽略解析错误,可能不是 AudioUploadModel
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Starts one picture upload: saves it as uploading in the cache, stores its model for the
     * success callback, starts the transfer and publishes a loading event. Passing an existing
     * taskId reuses that client id, so a retry writes to the same cache entry and map keys.
     */
    private fun uploadImage(
        index: Int,
        localPath: String,
        taskId: String? = null,
        sourceType: Int = 1,
        taskOrder: Int = 0,
        isBackground: Boolean = false
    ) {
        Logger.instance.debug(TAG, "uploadImage  index: $index path: $localPath taskId: $taskId sourceType: $sourceType")
        // 未指定 taskId 时生成新的唯一 id
        val flagStatusText = flagsToStatusText(index)
        // A new UUID is made only when taskId is null or blank.
        val realTaskId = if (taskId.isNullOrBlank()) SystemUtil.generateUuid() else taskId
        val userTaskId = (index.toString() + "_" + realTaskId)
        localPaths[realTaskId] = localPath
        // The cached order for this id; only a background upload with sourceType 2 replaces it
        // with the caller's taskOrder.
        var tempTaskOrder = getImageTaskOrder(flagStatusText, realTaskId)
        Logger.instance.debug(TAG, "taskOrder: $tempTaskOrder")
        if (sourceType == 2 && isBackground) {
            Logger.instance.debug(TAG, "==> update taskOrder: $taskOrder")
            tempTaskOrder = taskOrder
        }
        // "uploading" is stored as status 1 before the transfer starts.
        saveUploadState(index, flagStatusText, "uploading", realTaskId, localPath, tempTaskOrder, sourceType)

        // The uploader gets the question's order, not its index; callbacks subtract one, so order
        // 3 maps back to index 2.
        val questionOrder = examDetailData.value?.data?.examDetailVOList?.get(index)?.order!!
        val imageUploadModel =
            ImageUploadModel(realTaskId, flagStatusText, localPath, 0)
        // Kept before the upload starts: its success handler, on the uploader's thread, reads it.
        imageUploadModels[userTaskId] = imageUploadModel
        attachmentUploader.uploadAttachmentWithSourceType(realTaskId, flagStatusText, localPath, questionOrder, sourceType)
        try {
            // A question without options is left unchanged; the exception is swallowed.
            examDetailData.value?.data?.examDetailVOList?.get(index)?.options?.get(0)?.body =
                "loading"
        } catch (e: Exception) { }
        // 每次上传都先以 loading 状态更新界面，等待上传回调后再更新最终结果
        val vo = AttachmentUploadVO(1, 0, flagStatusText, "loading", localPath, realTaskId, 0f)
        attachmentUploadResult.value = vo
    }

    /**
     * @param index 题目下标索引
     * @param taskOrder 后台上传时指定的图片序号
     */
    fun uploadImages(
        index: Int,
        localImageList: List<String>,
        sourceType: Int = 1,
        taskOrder: Int = 0,
        isBackground: Boolean = false
    ) {
        // A type 4 question given one image skips the five-picture limit and uploads in the
        // foreground with taskOrder 0.
        val type = getQuestionType(index)
        if (type == 4 && localImageList.size == 1) {
            val localImage = localImageList[0]
            uploadImage(index, localImage, null, sourceType, 0, false)
            return
        }
        val flagStatusText = flagsToStatusText(index)
        // Pictures already cached for the question, 0 without a DAO.
        val imageCount = createAnswerCacheDao()?.countAnswersByTask(taskId, flagStatusText) ?: 0
        // 每题最多 5 张图片
        val remainingFree = 5 - imageCount
        // Uploads at most 5 minus the cached count, in list order: 3 cached and 4 given uploads
        // the first 2; with 5 or more cached, none.
        for (i in 0 until remainingFree) {
            if (localImageList.size <= i) break
            val localImage = localImageList[i]
            uploadImage(index, localImage, null, sourceType, taskOrder, isBackground)
        }
    }

    /**
     * Retries a picture by its client task id: the cached model's local path is uploaded again
     * under the same id and sourceType.
     */
    override fun onAnswerChanged(index: Int, taskId: String) {
        try {
            val flagStatusText = flagsToStatusText(index)
            if (getQuestionType(index) != 4) {
                // The DAO takes the picture's client task id before its question's id.
                val answerCache = createAnswerCacheDao()?.queryAnswerByQuestion(this.taskId, taskId, flagStatusText)
                // Only the first cached entry is read; a blank localPath means nothing is
                // uploaded.
                answerCache?.let { cache ->
                    val audioUploadModel = gson.fromJson(cache.answers[0], AudioUploadModel::class.java)
                    if (!audioUploadModel.localPath.isNullOrBlank()) {
                        uploadImage(index, audioUploadModel.localPath, taskId, audioUploadModel.sourceType)
                    }
                }
            } else {
                // For type 4 the question's list is searched for the entry whose mTaskId matches;
                // unparseable entries are skipped.
                getAnswer(flagStatusText)?.let { answers ->
                    for (answer in answers) {
                        try {
                            val audioUploadModel = gson.fromJson(answer, AudioUploadModel::class.java)
                            if (taskId == audioUploadModel.mTaskId) {
                                uploadImage(index, audioUploadModel.localPath, taskId, audioUploadModel.sourceType)
                                break
                            }
                        } catch (e: Exception) { }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing question or cache entry, is only logged.
            Logger.instance.error(TAG, e.message.toString())
        }
    }

    /**
     * @return int 图片索引，相机界面排序优先级
     */
    override fun getExtraCount(index: Int, taskId: String): Int {
        // Read before the picture is removed, so the caller gets the order it had.
        val tempTaskOrder = getImageTaskOrder(flagsToStatusText(index), taskId)
        // For non-type-4 questions this removes the picture: cancels its upload, saves it with an
        // empty status, which saveUploadState turns into a delete, and clears option 0; type 4
        // questions are untouched and give 0.
        if (getQuestionType(index) != 4) {
            val uploadModel = imageUploadModels[index.toString() + "_" + taskId]
            uploadModel?.let {
                attachmentUploader.cancelTask(uploadModel.mTaskId)
            }
            saveUploadState(index, flagsToStatusText(index), "", taskId)
            try {
                examDetailData.value?.data?.examDetailVOList?.get(index)?.options?.get(0)?.body =
                    ""
            } catch (e: Exception) { }
            return tempTaskOrder
        }
        return 0
    }

    fun recordAudio(index: Int, taskId: String, localPath: String) {
        // Stored with uploadStatus 5 and an empty second field, then currentIndex moves to this
        // question.
        val uploadModel = AudioUploadModel(taskId, "", localPath, 0, 5, 2)
        val flagStatusText = flagsToStatusText(index)
        val uploadParam = gson.toJson(uploadModel)
        updateCacheAudioAnswer(index, flagStatusText, uploadParam, taskId)
        audioUploadModels[index.toString() + "_" + taskId] = uploadModel
        currentIndex.value = index
    }

    /**
     * Keeps the audio locally with uploadStatus 0; the index stays in pendingIndexes until
     * onImagePrepared.
     */
    fun saveAudio(index: Int, path: String, mTime: Int, taskId: String) {
        val userTaskId = (index.toString() + "_" + taskId)
        pendingIndexes.add(index)
        // 不上传音频的情况下,暂不修改状态为上传
        audioUploadModels[userTaskId] = AudioUploadModel(taskId, "", path, mTime, 0, 2)
        val questionVo = examDetailData.value?.data?.examDetailVOList?.get(index)!!

        // Audio goes in option 1 when the question has more than one option, else option 0;
        // setOptionBody uses the same rule.
        val optionPos =
            if (questionVo.options.size > 1) 1 else 0
        val optionVo = questionVo.options.get(optionPos)
        optionVo.body = gson.toJson(audioUploadModels[userTaskId])
        val flagStatusText = flagsToStatusText(index)
        updateCacheAudioAnswer(index, flagStatusText, optionVo.body!!, taskId)
    }

    /**
     * Starts the audio upload of a prepared recording: leaves pendingIndexes, writes status 1 to
     * cache, map and option body, and publishes an uploading event of type 2.
     */
    override fun onImagePrepared(index: Int, path: String, duration: Int, taskId: String) {
        val userTaskId = (index.toString() + "_" + taskId)
        pendingIndexes.remove(index)
        val flagStatusText = flagsToStatusText(index)
        // 上传中状态，上传成功回调后再改为下载地址
        val answer = AudioUploadModel(taskId, "", path, duration, 1, 2)
        localPaths[taskId] = path
        updateCacheAudioAnswer(index, flagStatusText, gson.toJson(answer), taskId)
        val questionVo = examDetailData.value?.data?.examDetailVOList?.get(index)!!
        // for audio
        attachmentUploader.uploadAttachmentWithDuration(taskId, flagStatusText, path, questionVo.order!!, duration / 1000, duration)
        val optionPos =
            if (questionVo.options.size > 1) 1 else 0
        // 每次上传都更新界面
        attachmentUploadResult.setValue(AttachmentUploadVO(2, 0, flagStatusText, "uploading", path, taskId, 0f, duration))
        audioUploadModels.put(
            userTaskId, AudioUploadModel(taskId, "", path, duration, 1, 2)
        )
        questionVo.options[optionPos].body =
            gson.toJson(audioUploadModels[userTaskId])
    }

    /**
     * Cancels the audio's upload; only audio at status 1 is reset to 0 and saved back, other
     * states stay as cached.
     */
    override fun onItemRemoved(index: Int, taskId: String) {
        val userTaskId = (index.toString() + "_" + taskId)
        val audioUploadModel = audioUploadModels[userTaskId]
        audioUploadModel?.let {
            attachmentUploader.cancelTask(audioUploadModel.mTaskId)
            if (audioUploadModel.uploadStatus == 1) {
                audioUploadModel.uploadStatus = 0
                val uploadParam = gson.toJson(audioUploadModel)
                val flagStatusText = flagsToStatusText(index)
                updateCacheAudioAnswer(index, flagStatusText, uploadParam, taskId)
                setOptionBody(index, uploadParam)
            }
        }
    }

    /**
     * Cancels the upload, deletes the model's file and clears option body and cache entry; the
     * empty string becomes status -1, which updateCacheAudioAnswer treats as a delete.
     */
    override fun onItemUpdated(index: Int, taskId: String) {
        val userTaskId = (index.toString() + "_" + taskId)
        val audioModel = audioUploadModels[userTaskId]
        audioModel?.let {
            attachmentUploader.cancelTask(audioModel.mTaskId)
            File(audioModel.mFilePath).delete()
        }
        setOptionBody(index, "")
        updateCacheAudioAnswer(index, flagsToStatusText(index), "", taskId)
    }

    override fun onUploadSuccess(responseModel: QiliuResponseModel) {
        Logger.instance.debug(TAG, "onUploadSuccess: " + responseModel.downloadUrl + ", " + responseModel.questionOrder)
        // Types other than 1 and 2 are ignored.
        when (responseModel.type) {
            1 -> handleImageUploadSuccess(responseModel)
            2 -> handleAudioUploadSuccess(responseModel)
            else -> {
            }
        }
    }

    /**
     * Updates LiveData with postValue since it runs on the uploader's thread.
     */
    private fun handleImageUploadSuccess(responseModel: QiliuResponseModel) {
        val index = responseModel.questionOrder - 1
        val flagStatusText = flagsToStatusText(index)
        // The model must have been stored by uploadImage under this key, or !! throws.
        val uploadModel = imageUploadModels[index.toString() + "_" + responseModel.clientTaskId]!!
        if (localPaths.containsKey(responseModel.clientTaskId)) {
            fileMapManager.addMapping(responseModel.downloadUrl, localPaths[responseModel.clientTaskId]!!)
        }
        val downloadUrl = responseModel.downloadUrl
        // for download
        try {
            examDetailData.value?.data?.examDetailVOList?.get(responseModel.questionOrder - 1)?.options?.get(0)?.body =
                downloadUrl
        } catch (e: Exception) { }

        // Progress 1.0 marks completion.
        var uploadVO = AttachmentUploadVO(responseModel.type, 0, flagStatusText, responseModel.downloadUrl, uploadModel.mFilePath, responseModel.clientTaskId, 1.0f)
        attachmentUploadResult.postValue(uploadVO)

        // The cached order is kept; the download URL starts with http, so saveUploadState stores
        // status 2.
        val taskOrder = getImageTaskOrder(flagStatusText, uploadModel.mTaskId)
        saveUploadState(index, flagStatusText, responseModel.downloadUrl, responseModel.clientTaskId, uploadModel.mFilePath, taskOrder, responseModel.sourceType)
    }

    private fun handleAudioUploadSuccess(responseModel: QiliuResponseModel) {
        val index = responseModel.questionOrder - 1
        val flagStatusText = flagsToStatusText(index)
        // Same key rule as pictures; status 2 and the download URL replace the model's local file
        // path.
        val audioUploadModel = audioUploadModels[index.toString() + "_" + responseModel.clientTaskId]!!
        audioUploadModel.uploadStatus = 2
        if (localPaths.containsKey(responseModel.clientTaskId)) {
            fileMapManager.addMapping(responseModel.downloadUrl, localPaths[responseModel.clientTaskId]!!)
        }
        audioUploadModel.mFilePath = responseModel.downloadUrl
        // The JSON goes to the question's last option, the slot setOptionBody uses for one or two
        // options.
        val uploadParam = gson.toJson(audioUploadModel)
        // for download
        examDetailData.value?.data?.examDetailVOList?.get(responseModel.questionOrder - 1)?.options?.apply { this[lastIndex].body = uploadParam }
        // 每次上传都更新界面
        attachmentUploadResult.postValue(AttachmentUploadVO(responseModel.type, 0, flagStatusText, audioUploadModel.mFilePath, "", responseModel.clientTaskId, 1.0f, responseModel.totalTime))
        // The cache receives the model with status 2.
        updateCacheAudioAnswer(responseModel.questionOrder - 1, flagStatusText, gson.toJson(audioUploadModel), responseModel.clientTaskId)
    }

    override fun onUploadProgress(responseModel: QiliuResponseModel) {
        var index = responseModel.questionOrder - 1
        // The event carries the question uuid and the uploader's progress; the base
        // updateUploadProgress sees the model first.
        var vo: ExamQuestionVO? = examDetailData.value?.data?.examDetailVOList?.get(index)
        vo?.let {
            var uuid = it.uuid
            super.updateUploadProgress(responseModel)
            attachmentUploadResult.postValue(
                AttachmentUploadVO(responseModel.type, 0, uuid, "uploading", responseModel.localPath, responseModel.clientTaskId, responseModel.uploadProgress, responseModel.totalTime)
            )
        }
    }

    override fun onUploadError(responseModel: QiliuResponseModel) {

        Logger.instance.error(TAG, "onUploadError: " + responseModel.errorCode)

        val index = responseModel.questionOrder - 1
        var vo: ExamQuestionVO? = examDetailData.value?.data?.examDetailVOList?.get(index)
        vo?.let {
            var uuid = it.uuid
            // Errors for client task ids not found in getImageList for this question are logged
            // and dropped.
            if (!getImageList(uuid).any { it.mTaskId == responseModel.clientTaskId }) {
                Logger.instance.error(TAG, "taskId not existing " + responseModel.clientTaskId)
                return
            }

            // Options whose option field equals the type as text, "1" or "2", get body "failed".
            for (option in vo.options) {
                if (option.option == responseModel.type.toString()) {
                    option.body = "failed"
                }
            }
            attachmentUploadResult.postValue(
                AttachmentUploadVO(responseModel.type, 0, uuid, "failed", responseModel.localPath, responseModel.clientTaskId, 0f)
            )
            // Pictures are saved as "failed" (status 3) with their order and source type; audio
            // models are set to 3 in place and cached again.
            if (responseModel.type == 1) {
                val orderIndex = getImageTaskOrder(uuid, responseModel.clientTaskId)

                val fileUrl = responseModel.localPath

                saveUploadState(index, uuid, "failed", responseModel.clientTaskId, fileUrl, orderIndex, responseModel.sourceType)
            } else if (responseModel.type == 2) {
                // The audio model must exist under this key, or !! throws.
                val audioModel = audioUploadModels[index.toString() + "_" + responseModel.clientTaskId]!!
                audioModel.uploadStatus = 3
                val uploadParam = gson.toJson(audioModel)
                updateCacheAudioAnswer(index, uuid, uploadParam, responseModel.clientTaskId)
            }
        }
    }

    /**
     * Writes one picture's state to the answer cache as AudioUploadModel JSON. localUrl carries
     * the client task id in every call here; statusText is stored in the model and mapped: loading
     * 0, uploading 1, upload_done 2, failed 3, text starting with http 2, anything else -1. An
     * empty statusText deletes the entry.
     */
    private fun saveUploadState(index: Int, flagStatusText: String, statusText: String, localUrl: String, filePath: String = "", taskOrder: Int = 0, sourceType: Int = 1) {
        var imgstatus = when (statusText) {
            "loading" -> {
                0
            }

            "uploading" -> {
                1
            }

            "failed" -> {
                3
            }

            "upload_done" -> {
                2
            }

            else -> {
                -1
            }
        }
        if (statusText.isNotEmpty() && statusText.startsWith("http", ignoreCase = true)) {
            imgstatus = 2
        }

        val isDelete = statusText.isEmpty()
        val uploadModel = AudioUploadModel(localUrl, statusText, filePath, 0, imgstatus, 1, 0f, taskOrder, sourceType)
        val questionType = getQuestionType(index)
        // Non-type-4 questions store a one-element list; a null type is passed as 5.
        if (questionType != 4) {
            val uploadParam = gson.toJson(uploadModel)
            updateAnswer(questionType ?: 5, index, flagStatusText, listOf(uploadParam), localUrl, isDelete, 1)
        } else {
            // For type 4 the matching entry is replaced in place and its position i passed along;
            // if none matches nothing is written.
            val answers = getAnswer(flagStatusText) as MutableList<String>
            var i = 0
            for (answer in answers) {
                try {
                    val audioUploadModel = gson.fromJson(answer, AudioUploadModel::class.java)
                    if (audioUploadModel.mTaskId == localUrl) {
                        answers[i] = gson.toJson(uploadModel)
                        updateAnswer(4, index, flagStatusText, answers, "", false, 1, i)
                        break
                    }
                } catch (e: Exception) { }
                i++
            }
        }
    }

    // 更新音频答案缓存
    private fun updateCacheAudioAnswer(index: Int, flagStatusText: String, strUrl: String, uuid: String) {
        // Read only for the debug log.
        val answers = getAnswer(flagStatusText, uuid)
        Logger.instance.debug(TAG,"updateCacheAudioAnswer: $answers")
        val statusText: Int
        val localPath: String
        val mFilePath: String
        val mDuration: Int
        // A string in braces is parsed as a full model; any other text is a status word.
        if (strUrl.startsWith("{") && strUrl.endsWith("}")) {
            val uploadModel = gson.fromJson(strUrl, AudioUploadModel::class.java)
            statusText = uploadModel.uploadStatus
            mDuration = uploadModel.mDuration
            localPath = uploadModel.localPath
            mFilePath = uploadModel.mFilePath
        } else {
            mFilePath = ""
            localPath = ""
            mDuration = 0
            // In this mapping loading and uploading both give 1 and recording gives 0; text
            // starting with http gives 2.
            var imgstatus = when (strUrl) {
                "recording" -> {
                    0
                }

                "loading" -> {
                    1
                }

                "failed" -> {
                    3
                }

                "uploading" -> {
                    1
                }

                else -> {
                    -1
                }
            }
            if (strUrl.isNotEmpty() && strUrl.startsWith("http", ignoreCase = true)) {
                imgstatus = 2
            }
            statusText = imgstatus
        }
        // Only an empty string deletes; an unknown word gives -1 but is still saved.
        val isDelete = statusText == -1 && strUrl.isEmpty()
        val uploadModel = AudioUploadModel(uuid, mFilePath, localPath, mDuration, statusText, 2)
        // Always written as type 5 with one JSON entry, whatever the question's own type.
        updateAnswer(5, index, flagStatusText, listOf(Gson().toJson(uploadModel)), uuid, isDelete, 2)
    }

    /**
     * Returns the uuid of the question at index; the detail must be loaded, or !! throws.
     */
    fun flagsToStatusText(index: Int): String {
        val questionVo = examDetailData.value?.data?.examDetailVOList?.get(index)
        return questionVo?.uuid!!
    }

    /**
     * Null when the detail isn't loaded.
     */
    private fun getQuestionType(index: Int): Int? {
        var questionVo: ExamQuestionVO? = examDetailData.value?.data?.examDetailVOList?.get(index)
        return questionVo?.type
    }

    override fun getQuestionType(questionId: String): Int? {
        // Questions not in the loaded exam, or any before loading, fall back to the base class.
        return examDetailData.value?.data?.examDetailVOList?.find { it.uuid == questionId }?.type ?: super.getQuestionType(questionId)
    }

    /**
     * 切换到第 [newIndex] 题，结算当前题的会话时长，并开始为新题计时。
     */
    fun switchQuestion(newIndex: Int) {
        // Switching to the current question keeps its segment running.
        if (newIndex == currentQuestion) return
        // Whole seconds only: a question entered at 10,000 ms and left at 25,500 ms gains 15. Any
        // index passed must be within questionTimes.
        if (currentQuestion != -1) {
            // 累加前一题的会话时长（秒）
            questionTimes[currentQuestion] += ((System.currentTimeMillis() - segmentStartMillis) / 1000).toInt()
        }
        currentQuestion = newIndex
        segmentStartMillis = System.currentTimeMillis()
    }

    /**
     * 将当前题的会话时长结算入 questionTimes，但不切换当前题。
     */
    fun flushQuestionTime() {
        // Does nothing before the first switchQuestion.
        if (currentQuestion < 0) return
        questionTimes[currentQuestion] += ((System.currentTimeMillis() - segmentStartMillis) / 1000).toInt()
    }


    /**
     * Nothing happens when the question isn't loaded.
     */
    private fun setOptionBody(index: Int, uploadParam: String) {
        examDetailData.value?.data?.examDetailVOList?.get(index)?.apply {
            if (options.size > 1) {
                options[1].body = uploadParam
            } else {
                options[0].body = uploadParam
            }
        }
    }

    fun getAnsweredCount(): Int {
        var answered = 0
        // 0 when the detail isn't loaded.
        val realQuestionSize = examDetailData.value?.data?.examDetailVOList?.size ?: 0
        // 计算已作答的题数
        for (i in 0 until realQuestionSize) {
            val flagStatusText = flagsToStatusText(i)
            // Answer keys that start with the question's uuid belong to it.
            val tmpAnswerList = answerMap.filter { it.key.startsWith(flagStatusText) }
            val questionVo = examDetailData.value?.data?.examDetailVOList!![i]
            var hasAnswer = false
            for ((key, value) in tmpAnswerList) {
                // One qualifying entry counts the question: type 4 needs any non-blank value, type
                // 5 a non-empty list with no blank value, other types any non-empty list; type 5
                // with ["a", ""] doesn't count.
                if (questionVo.type == 4) {
                    if (!hasAnswer && !value.any { it.isNotBlank() }) continue
                } else if (questionVo.type == 5) {
                    if (!hasAnswer && (value.isNullOrEmpty() || !value.all { it.isNotBlank() })) continue
                } else {
                    if (!hasAnswer && value.isEmpty()) continue
                }
                hasAnswer = true
            }
            if (hasAnswer) {
                answered++
            }
        }
        return answered
    }

    override fun onCleared() {
        super.onCleared()
        // Stops per-question timing and detaches from the shared uploader so its callbacks stop
        // reaching this view model.
        currentQuestion = -1
        // 释放资源
        attachmentUploader.callback = null
    }

    /**
     * 清空提交结果与附件上传结果，避免数据残留
     */
    fun clearResults() {
        // Observers receive null and must accept it.
        postAnswerResult.value = null
        attachmentUploadResult.value = null
    }

    /**
     * 上传背景图片
     */
    fun uploadBackground(index: Int, figureId: Int, backgroundPath: String, figureType: Int) {
        // figureType becomes sourceType and figureId taskOrder; uploadImage keeps that order only
        // when sourceType is 2.
        uploadImages(index, listOf(backgroundPath), figureType, figureId, true)
    }

    /**
     * The pages that a drawing board or the photo editor saved for the question at selectedIndex (the
     * picker's thumbs): dropped pictures are removed, new pages uploaded as its pictures, replaced ones
     * uploaded again, and the pictures reordered. True when the question's pictures are to be shown anew.
     */
    fun takeBoardThumbs(selectedIndex: Int, entries: List<BoardThumbVO>): Boolean {
        // Entries with a task id are existing pictures; blank ones are new pages.
        val taskIds = entries.map { it.taskId }.filter { it.isNotBlank() }
        // The first entry's sourceType sets the mode for the whole list; 2 takes the whiteboard
        // path and an empty list counts as 1.
        val editType =
            if (entries.isNotEmpty()) entries[0].sourceType else 1
        // 已有图片的顺序是否被打乱
        var random = false
        val currentTaskId = flagsToStatusText(selectedIndex)
        // Walks kept entries: an original index lower than the highest seen so far sets random.
        // Original [a, b, c] with entries [b, a] gives 1 then 0, so random; an id missing from the
        // original gives -1 and counts too once an earlier one was found.
        if (2 != editType) {
            val origin = getSourceTaskIds(currentTaskId)
            var prevIndex = -1
            entries
                .filter { it.taskId.isNotBlank() }.forEach { thumb ->
                    val index = origin.indexOf(thumb.taskId)
                    if (index < prevIndex) {
                        random = true
                    } else {
                        prevIndex = index
                    }
                }
        }
        if (2 != editType) {
            // Pictures no longer listed are removed through getExtraCount.
            val origin = getSourceTaskIds(currentTaskId).toMutableList()
            origin.removeAll(taskIds)
            origin.forEach {
                getExtraCount(
                    selectedIndex,
                    it
                )
            }
        }
        // 新拍摄图片
        val cameraThumbs =
            entries.filter { it.taskId.isBlank() && it.backgroundPath.isNotBlank() }
        // New pages go through uploadImages and its five-picture limit, with the edit type as
        // source type.
        val cameraImages = cameraThumbs.map { it.backgroundPath }
        if (cameraImages.isNotEmpty()) {
            uploadImages(
                selectedIndex,
                cameraImages,
                editType
            )
        }
        // Replaced pages keep their task id and carry the new file in backgroundPath.
        val backgroundThumbs =
            entries.filter { it.replace && it.taskId.isNotBlank() && it.backgroundPath.isNotBlank() }
        // 白板有替换背景的图片时，跳过重排直接刷新
        val lazyRefresh = 2 == editType && backgroundThumbs.isNotEmpty()
        // In whiteboard mode getExtraCount removes the old picture and yields its order, which
        // uploadBackground passes on so the new upload takes the same slot.
        if (2 == editType) {
            // 白板按已有序号上传背景图
            backgroundThumbs.forEach {
                val taskId = it.taskId
                val count =
                    getExtraCount(selectedIndex, taskId)
                uploadBackground(
                    selectedIndex,
                    count,
                    it.backgroundPath,
                    editType
                )
            }
        } else {
            // 按图片在列表中的位置上传背景图
            backgroundThumbs.forEach {
                val taskId = it.taskId
                // Otherwise the entry's position in entries is passed as the order.
                val index = entries.indexOf(it)
                getExtraCount(selectedIndex, taskId)
                uploadBackground(
                    selectedIndex,
                    index,
                    it.backgroundPath,
                    editType
                )
            }
        }
        // Starts from the non-blank paths of all entries in their given order.
        val reorderImages =
            entries.filter { it.backgroundPath.isNotBlank() }.map { it.backgroundPath }
                .toMutableList()
        if (2 == editType) {
            // When the first entry has no task id the list is rebuilt from getImageList paths.
            if (entries.isNotEmpty() && entries[0].taskId.isBlank()) {
                val empty = getImageList(currentTaskId)
                reorderImages.clear()
                reorderImages.addAll(empty.map { it.localPath })
            } else {
                // Each image is inserted at its own index, or appended past the end: index 5 in a
                // list of 3 is appended.
                getImageListOfWhiteBoard(currentTaskId)
                    .forEach {
                        val index = it.index
                        if (index >= reorderImages.size) {
                            reorderImages.add(it.localPath)
                        } else {
                            reorderImages.add(index, it.localPath)
                        }
                    }
            }
        } else {
            // After a reorder, camera images go in front as a block; otherwise each is inserted at
            // its index as in the whiteboard branch.
            if (random) {
                reorderImages.addAll(0, getImageListOfCamera(currentTaskId)
                    .map { it.localPath })
            } else {
                getImageListOfCamera(currentTaskId)
                    .forEach {
                        val index = it.index
                        if (index >= reorderImages.size) {
                            reorderImages.add(it.localPath)
                        } else {
                            reorderImages.add(index, it.localPath)
                        }
                    }
            }
        }
        // Whiteboard background replacement skips reorderImageList; the caller only refreshes its
        // panel.
        if (lazyRefresh) {
            return true
        }
        // False without calling reSortImageList when there is nothing to reorder.
        return reorderImages.isNotEmpty() && reSortImageList(
            currentTaskId, reorderImages
        )
    }

    companion object {
        private const val TAG = "ExerciseViewModel"
    }
}
