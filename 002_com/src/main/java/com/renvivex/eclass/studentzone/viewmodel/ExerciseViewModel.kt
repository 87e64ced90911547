/*
 * Holds the view state for answering one exam task: it loads the exam detail, tracks the time
 * spent on each question, sends or caches answers, and runs image and audio attachment uploads.
 * Each upload is tracked under an "index_taskId" key in in-memory maps and is written as a JSON
 * AudioUploadModel into the base class's answer cache. Status also goes into the option bodies of
 * the loaded question list. AttachmentUploadManager reports progress, success and errors back
 * through the IUploadCallback methods, which turn the reported question order back into a list
 * index. Time totals are kept in two DAOs and are read back when the exam is loaded again.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.manager.AttachmentUploadManager
import com.renvivex.eclass.studentzone.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.AnswerCache
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ImageUploadModel
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.studentzone.repository.model.TaskExerciseTimeCache
import com.renvivex.eclass.studentzone.repository.model.TaskPerExerciseTimeCache
import com.renvivex.eclass.studentzone.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamDetailActivityVO
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseDetailTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Registers itself as the single upload callback in init. So every attachment result passes
 * through onUploadSuccess, onUploadProcess or onUploadError, and those methods need the exam
 * detail already loaded in examDetailLiveData.
 */
class ExerciseViewModel:AnswerExerciseBaseViewModel(), AttachmentUploadManager.IUploadCallback {
    /**
     * Wall-clock time in ms at which the current question was opened; startQuestion and
     * prePostAnswer measure the elapsed time from it.
     */
    private var lastStartTime: Long = 0
    private val questionRepository = QuestionRepository()
    private val uploadManager = AttachmentUploadManager.getInstance()
    private val fileMapManager = UploadFileMapManager.getInstance()
    private val transformer: ExerciseDetailTransformer = ExerciseDetailTransformer()
    /**
     * Image uploads under the key "index_clientTaskId", e.g. question index 2 with task id "abc"
     * gives "2_abc"; the success callback needs this entry to find the local file path.
     */
    private val imageUploadMap:MutableMap<String,ImageUploadModel> = LinkedHashMap()
    /**
     * Maps a client task id to its local file path so that, on success, the remote URL can be
     * recorded against the local file in fileMapManager.
     */
    private val localFileMapRemote:MutableMap<String,String> = LinkedHashMap()
    /**
     * Audio upload state under the same "index_taskId" key as imageUploadMap. The callbacks change
     * uploadStatus and mFilePath on these entries in place.
     */
    private var audioUploadMap:MutableMap<String,AudioUploadModel> = LinkedHashMap()
    private val gson:Gson = GsonBuilder().create()
    /**
     * Question indices whose recording is finished but not yet uploaded; onAudioRecordDone adds an
     * index and uploadAudio removes it.
     */
    private val notUploadAudioMap:MutableSet<Int> = LinkedHashSet()
    /**
     * Both DAOs are null when StudentDBHelper.db is null; every use goes through ?. so time is
     * then simply not persisted.
     */
    private val timeDao = StudentDBHelper.db?.taskExerciseTimeDao()
    private val timePerQuestionDao = StudentDBHelper.db?.taskPerExerciseTimeDao()

    val startChangedLiveData: MutableLiveData<RepositoryData<Int>> = MutableLiveData()
    val examDetailLiveData: MutableLiveData<RepositoryData<ExamDetailActivityVO>> = MutableLiveData()
    val uploadResultLiveData: MutableLiveData<AttachmentUploadVO> = MutableLiveData()
    /**
     * Seconds spent per question, indexed like examDetailVOList; getExamDetail resizes it to the
     * question count once the exam loads.
     */
    var timePerQuestion = IntArray(1)
    /**
     * -1 means no question has been started yet, so startQuestion has no earlier interval to add.
     */
    private var currentIndex = -1

    init {
        uploadManager.setCallback(this)
    }

    /**
     * Sets loading first, then maps the repository result through the lambda. Per-question times
     * are restored from the DB, and the transformer builds the view object with this ViewModel
     * passed in.
     */
    fun getExamDetail(taskId: String): LiveData<RepositoryData<ExamDetailActivityVO>> {
        examDetailLiveData.value = RepositoryData.loading()
        requestData(examDetailLiveData,questionRepository.getExam(taskId),{
            val cache =timePerQuestionDao?.getTimeCache(taskId)
            val cachedTime = cache?.time
            // A cached array is reused only when its length matches the question count. For
            // example, 10 cached entries for a 12-question exam are discarded and replaced by 12
            // zeros, so indices never go out of range.
            if (cachedTime != null && cachedTime.size == it.questions!!.size) {
                timePerQuestion = cachedTime
            } else {
                timePerQuestion = IntArray(it.questions!!.size)
            }
            transformer.transformData(it,this)
        })
        return examDetailLiveData
    }

    fun updateExamStatus(taskId: String){
        questionRepository.updateExamStatus(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RepositorySubscriber())
    }

    /**
     * On a successful commit, the local answer cache, both time caches and the marks are cleared
     * before the result is mapped into startChangedLiveData.
     */
    fun postAnswer(taskId: String,usedTime:Int,answers:List<ExamAnswer.Answer>){
        val request = ExamAnswer()
        request.taskId = taskId
        request.answers = answers
        request.usedTime = usedTime
        requestData(startChangedLiveData,questionRepository.commitExamAnswer(request),{
            clearLocalCache(taskId)
            clearCostTime(taskId)
            clearMark()
            // Emits the new star count only when it went up. For example, before 2 and after 3
            // gives 3, while before 2 and after 2 gives 0.
            val mark = if(it.afterCommitStar > it.beforeCommitStar) it.afterCommitStar else 0
            mark
        })
    }

    /**
     * Stores the answers through the repository without posting them; subscribe() with no handlers
     * ignores the result.
     */
    fun cacheAnswer(taskId: String,usedTime:Int, answers:List<ExamAnswer.Answer>){
        val request = ExamAnswer()
        request.taskId = taskId
        request.answers = answers
        request.usedTime = usedTime
        questionRepository.cacheExamAnswer(request).subscribe()
    }

    /**
     * Negative times are ignored. Otherwise the total time and the whole current timePerQuestion
     * array are upserted for the task, and getExamDetail reads that array back later.
     */
    fun saveCostTime(taskId: String,time:Int){
        if(time < 0){
            return
        }
        timeDao?.run {
            val cache = TaskExerciseTimeCache().apply {
                this.taskId = taskId
                this.time = time
            }
            insertDB(cache)
        }
        timePerQuestionDao?.run {
            val cache = TaskPerExerciseTimeCache().apply {
                this.taskId = taskId
                this.time = timePerQuestion
            }
            insertDB(cache)
        }
    }

    /**
     * Returns the cached total for the task, or 0 when there is no cache row or no database.
     */
    fun getCostTime(taskId: String):Int{
        if (timeDao?.getTimeCache(taskId) != null) {
            return timeDao.getTimeCache(taskId)!!.time
        }
        return 0
    }

    /**
     * Clears both the total and per-question time caches, so a committed task starts timing from
     * zero.
     */
    private fun clearCostTime(taskId: String){
        timeDao?.clear(taskId)
        timePerQuestionDao?.clear(taskId)
    }

    fun isUploading():Boolean{
        return uploadManager.isUploading()
    }

    /**
     * True while at least one recorded audio has not been handed to uploadAudio.
     */
    fun audioIsWaitingForUpload():Boolean{
        return notUploadAudioMap.isNotEmpty()
    }

    /**
     * Every attachment answer returned by the DAO query must have uploadStatus 2. If they all do,
     * the JSON answers of type 4 questions are checked as well, so a single non-2 status in either
     * pass gives false.
     */
    fun isDoneAttachmentUpload():Boolean{
        var isAllUploaded = true
        // Only the first string of each cached answer is parsed as an AudioUploadModel.
        getDao()?.getAllAttachmentAnswer(getExamTaskId(),1,2)?.let {
            answerCache ->
            if (answerCache.isNotEmpty()){
                for (item in answerCache){
                    val answerList = item.answers
                    if (answerList != null && answerList.isNotEmpty()){
                        val audioUploadModel = gson.fromJson(answerList[0],AudioUploadModel::class.java)
                        if (audioUploadModel.uploadStatus != 2){
                            isAllUploaded = false
                        }
                    }
                }
            }
        }
        if (isAllUploaded){
            isAllUploaded = isFillInAttachmentUploaded()
        }
        return isAllUploaded
    }

    /**
     * Walks the loaded questions of type 4 and returns false at the first parsable answer whose
     * status is not 2. Strings that fail to parse as JSON are skipped, so plain-text answers do
     * not count as pending uploads.
     */
    private fun isFillInAttachmentUploaded():Boolean{
        examDetailLiveData.value?.data?.examDetailVOList?.forEach{
            if (it.type == 4){
                var answerList:List<String>? = getAnswer(it.uuid)
                answerList?.forEach {
                    try {
                        if(gson.fromJson(it,AudioUploadModel::class.java).uploadStatus != 2){
                            return false
                        }
                    } catch (e:Exception){
                    }
                }
            }
        }
        return true
    }

    /**
     * Starts one image upload. It picks or generates the client task id, records the local path,
     * marks the cache entry as uploading, hands the file to the upload manager, sets the option
     * body to "loading", and registers the model used by the success callback.
     */
    private fun uploadImage(index:Int,path:String,taskId:String? = null,sourceType:Int = 1, order:Int = 0,isUpdate:Boolean = false){
        Logger.i(TAG,"uploadImage  index: ${index} path: ${path} taskId: ${taskId} sourceType: ${sourceType}")
        val questionId = getQuestionId(index)
        // A blank taskId means a new upload and gets a fresh UUID. A re-upload passes its existing
        // id, so it overwrites the same map entry and cache item.
        val clientTaskId = if(taskId.isNullOrBlank()){
            SystemUtil.generateUUID()
        }else{
            taskId
        }
        val key = "${index}_${clientTaskId}"
        localFileMapRemote[clientTaskId] = path
        // For an update (sourceType 2 with isUpdate), the caller's order replaces the computed
        // slot, so the new image takes the position of the one it replaces.
        var taskOrder = getImageTaskOrder(questionId, clientTaskId)
        Logger.i(TAG,"taskOrder: ${taskOrder}")
        // 如果是更新图片
        if(2 == sourceType && isUpdate){
            Logger.i(TAG,"==> update taskOrder: ${order}")
            taskOrder = order
        }
        updateCacheImageAnswer(index,questionId,"uploading",clientTaskId,path,taskOrder,sourceType)
        // This local `order` is the question's order from the view object, not the order
        // parameter. The callbacks turn questionOrder back into an index by subtracting 1, so this
        // matches only while order equals index + 1.
        val order = examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.order!!
        uploadManager.uploadImage(clientTaskId,questionId,path,order,sourceType)
        try {
            examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.options?.get(0)?.body = "loading"
        } catch (e:Exception){
        }
        // Uses setValue, so this method must run on the main thread, unlike the callbacks, which
        // use postValue.
        uploadResultLiveData.value = AttachmentUploadVO(1,0,questionId,"loading",path,clientTaskId)
        imageUploadMap[key] = ImageUploadModel(clientTaskId,questionId,path,0)
    }

    /**
     * Uploads as many of the given paths as the question still has room for. When a type 4
     * question receives exactly one path, that path is uploaded directly, without the five-image
     * count and without the order and isUpdate arguments.
     */
    fun uploadImage(index: Int, localImageList:List<String>, sourceType: Int = 1, order:Int = 0,isUpdate:Boolean = false){
        val type = getQuestionType(index)
        if (type != null && type == 4 && localImageList.size == 1){
            uploadImage(index,localImageList[0],sourceType = sourceType)
            return
        }

        val questionId = getQuestionId(index)
        // Counts images already cached for this question. For example, with 3 already stored,
        // maxUploadCount is 5 - 3 = 2, so only the first two paths are uploaded and the rest are
        // dropped.
        val userNumber = getDao()?.getExistImgCount(getExamTaskId(), questionId) ?: 0
        // 每题最多 5 张图片
        val maxUploadCount = 5 - userNumber
        for (i in 0 until maxUploadCount){
            if (localImageList.size <= i){
                break
            }
            val path = localImageList[i]
            uploadImage(index,path = path,sourceType = sourceType, order = order,isUpdate = isUpdate)
        }
    }

    /**
     * Re-sends an earlier image under the same task id. It reads the local path and source type
     * stored in the cached JSON, so a file recorded with a blank localPath cannot be retried.
     */
    override fun reUploadImage(index:Int,taskId:String){
        try {
            val questionId = getQuestionId(index)
            val type = getQuestionType(index)
            var subjectItemAnswerCache: AnswerCache?
            if (type == null || type != 4){
                // For questions that are not type 4, there is one cache row per image task; its
                // first answer holds the JSON model.
                subjectItemAnswerCache = getDao()?.getSubjectItemAnswerCache(getExamTaskId(),questionId,taskId)
                subjectItemAnswerCache?.let {
                    val imageUploadModel = gson.fromJson(it.answers[0],AudioUploadModel::class.java)
                    if (!imageUploadModel.localPath.isNullOrBlank()){
                        uploadImage(index,path = imageUploadModel.localPath,taskId = taskId,sourceType = imageUploadModel.sourceType)
                    }
                }
            } else {
                // For type 4, the question's answer list is scanned. Only the first entry whose
                // mTaskId matches is re-uploaded, and entries that fail to parse are skipped.
                val imageUploadJsonList = getAnswer(questionId)
                imageUploadJsonList?.forEach { imageUploadJson->
                    try {
                        val imageUploadModel = gson.fromJson(imageUploadJson,AudioUploadModel::class.java)
                        if (taskId == imageUploadModel.mTaskId){
                            uploadImage(index,path = imageUploadModel.localPath,taskId = taskId,sourceType = imageUploadModel.sourceType)
                            return
                        }
                    }catch (e:Exception){
                    }
                }
            }
        } catch (e:Exception){
            Logger.e(TAG,e.message.toString())
        }
    }

    /**
     * For questions that are not type 4, this cancels any running upload, clears the cached answer
     * and the option body, and returns the image's task order. For type 4 questions it does
     * nothing and returns 0.
     */
    override fun deleteImage(index:Int,taskId:String):Int{
        val questionId = getQuestionId(index)
        val taskOrder = getImageTaskOrder(questionId, taskId)
        val type = getQuestionType(index)
        if (type == null || type != 4){
            // A missing map entry, for example an image restored only from cache, skips the cancel
            // but still clears the cache.
            val imageUploadModel:ImageUploadModel? = imageUploadMap["${index}_${taskId}"]
            if (imageUploadModel != null){
                uploadManager.cancelTask(imageUploadModel.mTaskId)
            }
            updateCacheImageAnswer(index,getQuestionId(index),"",taskId)
            try {
                examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.options?.get(0)?.body = ""
            }catch (e:Exception){
            }
            return taskOrder
        }
        return 0
    }

    /**
     * Status 5 marks a recording in progress. The placeholder is cached and mapped, and
     * getChangedIndex is told which question changed.
     */
    fun startRecord(index: Int, taskId: String, localPath:String){
        val audioUploadModel = AudioUploadModel(mTaskId = taskId, mFilePath = "", localPath = localPath, mDuration = 0, uploadStatus = 5, uploadType = 2)
        val questionId = getQuestionId(index)
        updateCacheAudioAnswer(index,questionId,gson.toJson(audioUploadModel),taskId)
        audioUploadMap["${index}_${taskId}"] = audioUploadModel
        getChangedIndex().value = index
    }

    /**
     * Stores the finished recording with status 0 (recorded, not uploaded) and flags the index in
     * notUploadAudioMap until uploadAudio runs.
     */
    fun onAudioRecordDone(index: Int,path: String,duration: Int,taskId: String){
        var key = "${index}_${taskId}"
        notUploadAudioMap.add(index)
        audioUploadMap[key] = AudioUploadModel(mTaskId = taskId, mFilePath = "", localPath = path, mDuration = duration, uploadStatus = 0, uploadType = 2)
        // Audio is shown in the second option when a question has more than one option, otherwise
        // in the first. updateAudioVoOption and uploadAudio use the same rule.
        var option = examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!.options[if(examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!.options.size > 1) 1 else 0]
        option.body = gson.toJson(audioUploadMap[key])
        var questionId = getQuestionId(index)
        updateCacheAudioAnswer(index, questionId, option.body!!,taskId)
    }

    // 上传音频
    override fun uploadAudio(index: Int, path:String, duration: Int, taskId:String){
        // Removes the index from the pending set, caches status 1, starts the upload and mirrors
        // the uploading state into the map, the result LiveData and the option body.
        val key = "${index}_${taskId}"
        notUploadAudioMap.remove(index)
        val questionId = getQuestionId(index)
        localFileMapRemote[taskId] = path
        var upLoadAnswer = gson.toJson(AudioUploadModel(mTaskId = taskId, mFilePath = "", localPath = path, mDuration = duration, uploadStatus = 1, uploadType = 2))
        updateCacheAudioAnswer(index, questionId, upLoadAnswer, taskId = taskId)
        // Passes the duration both divided by 1000 with integer division (65400 becomes 65) and
        // unchanged.
        uploadManager.uploadAudio(taskId, questionId, path, examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.order!!, duration / 1000, duration)
        val pos = if(examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!.options.size > 1) 1 else 0
        uploadResultLiveData.value = AttachmentUploadVO(2,0,questionId,"uploading",path,taskId,totalTime = duration)
        audioUploadMap[key] = AudioUploadModel(mTaskId = taskId, mFilePath = "", localPath = path, mDuration = duration, uploadStatus = 1, uploadType = 2)
        examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!.options[pos].body = gson.toJson(audioUploadMap[key])
    }

    // 取消上传
    override fun cancelUploadAudio(index: Int,taskId: String){
        // Only an upload in status 1 is set back to 0 and written to the cache and the view. For
        // any other status, only the manager task is cancelled.
        var audioUploadModel = audioUploadMap["${index}_$taskId"]
        if(audioUploadModel != null){
            uploadManager.cancelTask(audioUploadModel.mTaskId)
            if(audioUploadModel.uploadStatus == 1){
                audioUploadModel.uploadStatus = 0
                var upLoadAnswer = gson.toJson(audioUploadModel)
                var questionId = getQuestionId(index)
                updateCacheAudioAnswer(index, questionId, upLoadAnswer,taskId)
                updateAudioVoOption(index, upLoadAnswer)
            }
        }
    }

    // 音频是否上传完成
    override fun isAudioUploaded(index: Int, taskId: String): Boolean{
        // False when no model is registered for the key, as well as for any status other than 2.
        return audioUploadMap["${index}_${taskId}"]?.uploadStatus == 2
    }

    // 删除本地缓存
    override fun deleteAudio(index: Int,taskId: String){
        // The model's mFilePath is deleted as a local File. Afterwards the empty body is passed to
        // updateCacheAudioAnswer, which resolves it to status -1 and asks the cache to delete the
        // entry.
        val audioUploadModel = audioUploadMap["${index}_${taskId}"]
        if (audioUploadModel != null) {
            uploadManager.cancelTask(audioUploadModel.mTaskId)
            File(audioUploadModel.mFilePath).delete()
        }
        // 更新ui和缓存
        updateAudioVoOption(index, "")
        updateCacheAudioAnswer(index,getQuestionId(index),"",taskId)
    }

    /**
     * Response type 1 is handled as an image and type 2 as audio; any other type is only logged.
     */
    override fun onUploadSuccess(responseModel: QiliuResponseModel) {

        Logger.i(TAG,"onUploadSuccess: ${responseModel.downloadUrl}, ${responseModel.questionOrder}")
        when(responseModel.type){
            1 -> {
                onImageUploadSuccess(responseModel)
            }
            2 -> {
                onAudioUploadSuccess(responseModel)
            }
        }
    }

    /**
     * The index comes from questionOrder - 1, so order 3 means index 2. The model must be
     * registered under "index_clientTaskId", because the `!!` throws otherwise.
     */
    private fun onImageUploadSuccess(responseModel: QiliuResponseModel){
        val index = responseModel.questionOrder - 1
        val questionId = getQuestionId(index)
        var imageUploadModel:ImageUploadModel? = imageUploadMap["${index}_${responseModel.clientTaskId}"]
        imageUploadModel!!
        // 缓存本地与远端的 map
        if(localFileMapRemote.containsKey(responseModel.clientTaskId)){
            // Records the download URL against the local file that was kept when the upload
            // started.
            fileMapManager.put(responseModel.downloadUrl,localFileMapRemote[responseModel.clientTaskId]!!)
        }
        // 替换数据
        val path = responseModel.downloadUrl
        try {
            examDetailLiveData.value?.data?.examDetailVOList?.get(responseModel.questionOrder- 1)?.options?.get(0)?.body = path
        } catch (e:Exception){
        }

        // Uses postValue, so this line also works when the manager reports from a background
        // thread.
        uploadResultLiveData.postValue(AttachmentUploadVO(responseModel.type,0,questionId,path,imageUploadModel.mFilePath,responseModel.clientTaskId,uploadProgress = 1.0F))
        // 写入缓存
        val taskOrder = getImageTaskOrder(questionId, imageUploadModel.mTaskId)
        // The download URL is cached as the answer; because it starts with "http",
        // updateCacheImageAnswer stores status 2.
        updateCacheImageAnswer(index,questionId,path, responseModel.clientTaskId, imageUploadModel!!.mFilePath, taskOrder,responseModel.sourceType)
    }

    /**
     * Marks the registered model as done, swaps its mFilePath from "" to the download URL, and
     * writes the same JSON to the last option, the result LiveData and the cache.
     */
    private fun onAudioUploadSuccess(responseModel: QiliuResponseModel){
        val index = responseModel.questionOrder - 1
        val questionId = getQuestionId(index)
        val audioUploadModel = audioUploadMap["${index}_${responseModel.clientTaskId}"]
        audioUploadModel!!
        audioUploadModel.uploadStatus = 2
        // 缓存本地与远端的 map
        if(localFileMapRemote.containsKey(responseModel.clientTaskId)){
            fileMapManager.put(responseModel.downloadUrl,localFileMapRemote[responseModel.clientTaskId]!!)
        }
        audioUploadModel!!.mFilePath = responseModel.downloadUrl
        val audioAnswer = gson.toJson(audioUploadModel)

        // Writes to the last option. With two options this is the same slot that the record and
        // upload methods use.
        examDetailLiveData.value?.data?.examDetailVOList?.get(responseModel.questionOrder - 1)?.options?.run {
            this[this.lastIndex].body = audioAnswer
        }

        uploadResultLiveData.postValue(AttachmentUploadVO(responseModel.type,0,questionId,audioUploadModel!!.mFilePath,null,responseModel.clientTaskId,1.0F,responseModel.totalTime))
        // 写入缓存
        val index1 = responseModel.questionOrder - 1
        val answerString = gson.toJson(audioUploadModel)
        updateCacheAudioAnswer(index1, questionId, answerString,responseModel.clientTaskId)
    }

    /**
     * Resolves the question from questionOrder - 1, lets the base class store the progress, and
     * posts an "uploading" result carrying the fraction.
     */
    override fun onUploadProcess(responseModel: QiliuResponseModel) {
        val index = responseModel.questionOrder - 1
        val examQuestionItemVO = examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!
        val questionId = examQuestionItemVO.uuid
        super.updateUploadProgressToCache(responseModel)
        uploadResultLiveData.postValue(AttachmentUploadVO(responseModel.type,0,questionId,"uploading",responseModel.localPath,responseModel.clientTaskId,responseModel.uploadProgress,responseModel.totalTime))
    }

    /**
     * Sets the body "failed" on every option whose option label equals the response type as text.
     * It then records status 3 in the cache, through the image path for type 1 or on the
     * registered audio model for type 2.
     */
    override fun onUploadError(responseModel: QiliuResponseModel) {
        Logger.e(TAG,"onUploadError: ${responseModel.errorCode}")
        val index = responseModel.questionOrder - 1
        val examQuestionItemVO = examDetailLiveData.value?.data?.examDetailVOList?.get(index)!!
        val questionId = examQuestionItemVO.uuid
        examQuestionItemVO?.options?.forEach {
            if(it.option == responseModel.type.toString()){
                it.body = "failed"
            }
        }
        uploadResultLiveData.postValue(AttachmentUploadVO(responseModel.type,0,questionId,"failed",responseModel.localPath,responseModel.clientTaskId))
        if(responseModel.type == 1){
            val taskOrder = getImageTaskOrder(questionId, responseModel.clientTaskId)
            updateCacheImageAnswer(index,questionId,"failed",responseModel.clientTaskId,responseModel.localPath,taskOrder,responseModel.sourceType)
        }else if(responseModel.type == 2){
            // The audio model must be registered under the key, because the `!!` throws otherwise;
            // its status is changed in place, so isAudioUploaded also reads the failure.
            val imageUploadModel = audioUploadMap["${index}_${responseModel.clientTaskId}"]
            imageUploadModel!!
            imageUploadModel.uploadStatus = 3
            updateCacheAudioAnswer(index,questionId,gson.toJson(imageUploadModel),responseModel.clientTaskId)
        }
    }

    // 更新操作文件的操作
    private fun updateCacheImageAnswer(index: Int,questionId: String, imageAnswer:String,clientTaskId: String, localPath:String = "",taskOrder:Int = 0,sourceType:Int = 1){

        var uploadStatus = when(imageAnswer){
            "loading" -> 0
            "uploading" -> 1
            "upload_done" -> 2
            "failed" -> 3
            else -> -1
        }
        // 开头是http，直接判定为远端地址
        uploadStatus = if (imageAnswer.isNotEmpty() && imageAnswer.startsWith("http",true)) {
            2
        } else {
            uploadStatus
        }
        // 这里需要记录本地文件地址，便于再次上传时使用
        val imageUploadModel = AudioUploadModel(uploadType = 1,mTaskId = clientTaskId, mFilePath = imageAnswer, mDuration = 0, uploadStatus = uploadStatus, localPath = localPath, taskOrder = taskOrder, sourceType = sourceType)

        // An empty answer means the image was deleted, and this flag is passed on to updateAnswer.
        val ignoreEmpty = imageAnswer.isEmpty()
        // For type 4 questions, the whole answer list is kept, and only the entry whose mTaskId
        // matches is replaced in place, keeping its position. If no entry matches, nothing is
        // written.
        if(getQuestionType(index) == 4){
            // Assumes the list returned by getAnswer can be mutated; the cast throws if the
            // question has no cached answers.
            val answers: MutableList<String> = getAnswer(questionId) as MutableList<String>
            answers.forEachIndexed{ i,imageUploadJson->
                try {
                    val cachedModel = gson.fromJson(imageUploadJson,AudioUploadModel::class.java)
                    if (cachedModel.mTaskId == clientTaskId){
                        val newAnswer = gson.toJson(imageUploadModel)
                        answers[i] = newAnswer
                        // 记录答案
                        try {
                            // Passes the replaced position i, then returns after the first match
                            // so that later duplicates are left alone.
                            updateAnswer(4,index,questionId,answers,"",false,1,i)
                            return
                        }catch (e:Exception){

                        }
                    }
                }catch (e:Exception){

                }
            }
        }else{
               // Other question types store a single JSON item per task id. A null type falls back
               // to 5.
               updateAnswer(getQuestionType(index) ?: 5,index,questionId,listOf(gson.toJson(imageUploadModel)),clientTaskId,ignoreEmpty,1)
        }

    }

    /**
     * Converts the given string into one normalized AudioUploadModel for the task and caches it.
     * The string may be a full JSON model or a marker such as "failed" or a URL.
     */
    private fun updateCacheAudioAnswer(index:Int, questionId: String, audioAnswer:String,taskId: String){
        var answers = getAnswer(questionId,taskId)
        Logger.i(TAG,"updateCacheAudioAnswer: ${answers}")
        var localPath = ""
        var uploadStatus = 2
        var filePath = ""
        var duration = 0
        // Only strings wrapped in braces are parsed as JSON. Their status, duration and paths are
        // then kept as they are.
        if(audioAnswer.startsWith("{") && audioAnswer.endsWith("}")){
            val audioUploadModel = gson.fromJson(audioAnswer, AudioUploadModel::class.java)
            uploadStatus = audioUploadModel.uploadStatus
            duration = audioUploadModel.mDuration
            localPath = audioUploadModel.localPath
            filePath = audioUploadModel.mFilePath
        }else{
            // Marker strings carry no paths or duration, so those stay empty or 0. A URL gives
            // status 2 but still leaves mFilePath empty.
            uploadStatus = when(audioAnswer){
                "loading" -> 1
                "uploading" -> 1
                "failed" -> 3
                "recording" -> 0
                else -> -1
            }
            // 开头是http
            uploadStatus = if (audioAnswer.isNotEmpty() && audioAnswer.startsWith("http",true)) 2 else uploadStatus
        }

        // The entry is deleted only for an empty string: "" gives -1 and is deleted, while an
        // unknown non-empty marker also gives -1 but is stored.
        val needDelete = uploadStatus == -1 && audioAnswer.isEmpty()
        val newAnswer = AudioUploadModel(uploadType = 2,
            mDuration = duration,mFilePath = filePath,localPath = localPath,mTaskId = taskId,uploadStatus = uploadStatus)
        updateAnswer(5,index, questionId,listOf(Gson().toJson(newAnswer)), taskId, needDelete,2)
    }

    /**
     * Requires the exam detail to be loaded. An unloaded list makes the `!!` throw, and an
     * out-of-range index throws from get.
     */
    fun getQuestionId(index: Int):String{
        return examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.uuid!!
    }
    private fun getQuestionType(index: Int):Int?{
        return examDetailLiveData.value?.data?.examDetailVOList?.get(index)?.type
    }

    /**
     * Looks the question up by uuid in the loaded list first and falls back to the base class when
     * it is not found there.
     */
    override fun getQuestionType(questionId:String):Int? {
        return examDetailLiveData.value?.data?.examDetailVOList?.firstOrNull { it.uuid == questionId }?.type ?: super.getQuestionType(questionId)
    }

    /**
     * Adds the seconds spent on the previous question before switching. Calling again with the
     * same index leaves the start time unchanged, so the running interval is kept.
     */
    fun startQuestion(index:Int){
        if(index == currentIndex) {
            return
        }
        if(currentIndex != -1) {
            // Whole seconds only: 12500 ms added gives 12, and the remaining fraction is lost.
            timePerQuestion[currentIndex] += ((System.currentTimeMillis() - lastStartTime)/1000).toInt()
        }
        currentIndex = index
        lastStartTime = System.currentTimeMillis()
    }

    /**
     * Adds the interval of the question that is open at the moment. A question must have been
     * started, because with currentIndex at -1 the array access throws.
     */
    fun prePostAnswer(){
        timePerQuestion[currentIndex] += ((System.currentTimeMillis() - lastStartTime)/1000).toInt()
    }

    /**
     * Chooses the audio option the same way as onAudioRecordDone: the second option when there are
     * several, else the first.
     */
    private fun updateAudioVoOption(index:Int, body:String){
        val examQuestionItemVO = examDetailLiveData.value?.data?.examDetailVOList?.get(index)
        examQuestionItemVO?.run {
            if(this.options.size > 1){
                this.options?.get(1)?.run { this.body = body }
            } else {
                this.options?.get(0)?.run { this.body = body }
            }
        }
    }

    /**
     * Counts questions that have at least one answered entry in the base answer map. Entries are
     * matched by keys that start with the question's uuid.
     */
    override fun getAnswerCount(): Int {
        var answerCount = 0
        val totalCount = examDetailLiveData.value?.data?.examDetailVOList?.size ?: 0
        repeat(totalCount){
            val questionId = getQuestionId(it)
            val answerMap = getAnswerMap()
            val listMap = mutableMapOf<String,List<String>>()
            for (item in answerMap){
                // This is a prefix match, so keys made of the uuid plus a suffix, such as per-task
                // entries, are grouped under their question.
                if (item.key.startsWith(questionId)){
                    listMap[item.key] = item.value
                }
            }
            val vo = examDetailLiveData.value?.data?.examDetailVOList!![it]
            var isAnswered = false
            // Type 4 needs any non-blank value and type 5 needs every value non-blank; other types
            // only need a non-empty list. The first entry that passes counts the question once and
            // ends the loop.
            for ((key,value) in listMap){
                //填空题至少有一个空已作答
                isAnswered = if (vo.type == 4){
                    value.any { item -> item.isNotBlank() }
                    //分类题必须全部回答
                } else if (vo.type == 5){
                    value.isNotEmpty() && !value.any { item -> item.isBlank() }
                } else {
                    value.isNotEmpty()
                }
                if (isAnswered) {
                    answerCount += 1
                    break
                }
            }
        }
        return answerCount
    }
    /**
     * Cancels every upload still running in the shared manager and resets the question timer
     * state.
     */
    override fun onCleared() {
        super.onCleared()
        currentIndex = -1
        uploadManager.cancelAllTask()
    }

    /**
     * Resets both result LiveData values to null, so a later observer receives null instead of the
     * last post or upload result.
     */
    fun clearPostStatus(){
        startChangedLiveData.value = null
        uploadResultLiveData.value = null
    }

    /**
     * Replaces one image. With sourceType 2 the given order becomes the task order, while the
     * default sourceType 0 keeps the computed slot.
     */
    fun uploadUpdateImage(index: Int,order:Int, backgroundPath: String, sourceType:Int = 0) {
        uploadImage(index,listOf<String>(backgroundPath),sourceType = sourceType,order = order,isUpdate = true)
    }

    companion object {
        private const val TAG = "ExerciseViewModel"
    }
}
