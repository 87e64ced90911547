/*
 * Keeps a class exam's question list and the student's answers, and sends those answers over the
 * command socket. It also saves them as JSON under spfKey and builds the attachment controls for
 * type 5 answers. loadExamData must run first, then either restoreAnswerCache or initAnswers;
 * after that, each entry of answers sits at the same position as its question, and that position
 * is the questionOrder used everywhere. View listeners and upload callbacks (onImageUploadSuccess,
 * onAudioUploadSuccess, onUploadFailed) edit an answer's imgList or audioList and its upload
 * status, then call saveAnswers and submitAnswer. The shared recordingAudio flag blocks photo and
 * draw-board actions while audio is being recorded.
 */
package com.renvivex.eclass.client.service.exam.presenter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.renvivex.eclass.client.EClassModule
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.base.BasePresenter
import com.renvivex.eclass.client.display.BaseInteractModuleDisplay
import com.renvivex.eclass.client.display.DrawBoardDisplay
import com.renvivex.eclass.client.helper.UserHelper
import com.renvivex.eclass.client.model.AudioUploadModel
import com.renvivex.eclass.client.model.AudioUploadModel.Companion.STATUS_FAILED
import com.renvivex.eclass.client.model.AudioUploadModel.Companion.STATUS_LOCAL
import com.renvivex.eclass.client.model.AudioUploadModel.Companion.STATUS_RECORDING
import com.renvivex.eclass.client.model.AudioUploadModel.Companion.STATUS_UPLOADED
import com.renvivex.eclass.client.model.AudioUploadModel.Companion.STATUS_UPLOADING
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.client.model.message.CommonSendMessage
import com.renvivex.eclass.client.model.message.classexam.AllQuestionAnswer
import com.renvivex.eclass.client.model.message.classexam.QuestionAnswer
import com.renvivex.eclass.client.model.message.classexam.bean.Answer
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion
import com.renvivex.eclass.client.service.exam.view.IClassExamView
import com.renvivex.eclass.client.socket.CommandClient
import com.renvivex.eclass.client.utils.StringUtils
import com.renvivex.eclass.client.utils.SystemUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.utils.cache.ClassExamSharePreference
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundVO
import com.renvivex.eclass.client.view.board.DrawBoardActivityVO
import com.renvivex.eclass.client.view.exam.AttachAudioRecordListener
import com.renvivex.eclass.client.view.exam.AttachmentDelListener
import com.renvivex.eclass.client.view.exam.AttachmentLayout
import com.renvivex.eclass.client.view.exam.AttachmentReUploadListener
import com.renvivex.eclass.client.view.exam.AudioAttachmentButton
import com.renvivex.eclass.client.view.exam.AudioUploadListener
import com.renvivex.eclass.client.view.exam.IClickInterceptor
import com.renvivex.eclass.client.view.exam.ImageAttachmentButton
import com.renvivex.eclass.client.view.exam.OnTakePhotoListener
import com.renvivex.log.loglib.FLog

/**
 * Presenter bound to one IClassExamView. Many methods call back into that view for uploads, list
 * refreshes and the attachment layout currently on screen.
 */
class ClassExamPresenter(private val examView: IClassExamView) : BasePresenter() {

    companion object {
        private const val TAG = "ClassExamPresenter"
    }

    /**
     * Stays null until loadExamData runs. getQuestion, getQuestions and initAnswers dereference it
     * with !!, so calling them earlier throws a NullPointerException.
     */
    private var questions: MutableList<ExamQuestion>? = null
    /**
     * The list index is the question order. restoreAnswerCache replaces the whole list, and only
     * this class can reassign it.
     */
    var answers: MutableList<ExamAnswer> = arrayListOf()
        private set
    /**
     * Must be assigned before submitAnswer or submitAllAnswers, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var examTaskId: String
    /**
     * Preference key that saveAnswers writes to. If it is unset when saveAnswers runs, the
     * exception is caught and logged there, and nothing is saved.
     */
    lateinit var spfKey: String
    lateinit var examKey: String

    /**
     * Reads 0 before loadExamData runs.
     */
    val questionCount get() = questions?.size ?: 0

    val answerCount get() = answers.size

    /**
     * Set to true when recording starts and back to false when it completes, both in the audio
     * button's record listener. While it is true, image clicks and the take-photo button show a
     * toast and do nothing else.
     */
    var recordingAudio = false

    fun loadExamData(intent: Intent) {
        // Unchecked cast of the serializable "exam_data" extra. A missing extra becomes an empty
        // list, so questionCount reads 0 instead of failing.
        questions = intent.getSerializableExtra("exam_data") as MutableList<ExamQuestion>?
        if (questions == null) {
            questions = arrayListOf()
        }
    }

    /**
     * Replaces answers with the cached JSON from saveAnswers and repairs each answer's attachment
     * lists. An upload that was running when the cache was written cannot be resumed, so it is
     * turned back into LOCAL.
     */
    fun restoreAnswerCache(localAnswerCache: String) {
        val type = object : TypeToken<List<ExamAnswer>>() {}.type
        answers = GsonBuilder().create().fromJson(localAnswerCache, type)
        answers.forEach { answer ->
            answer.imgList?.forEach { model ->
                if (model.uploadStatus == STATUS_UPLOADING) {
                    // The attachment UI shows LOCAL as failed, so the user can start the upload
                    // again.
                    model.uploadStatus = STATUS_LOCAL
                }
            }

            // Runs after the UPLOADING-to-LOCAL step, so it only catches entries in any other
            // status, such as RECORDING. They are removed below, after renumbering.
            val unprocessedImages =
                answer.imgList?.filter { model -> model.uploadStatus !in listOf(STATUS_LOCAL, STATUS_UPLOADED, STATUS_FAILED) }

            // Sorts by the stored index and then renumbers from 0. For example, stored indexes 3,
            // 0, 7 sort to 0, 3, 7 and are renumbered 0, 1, 2. Entries removed afterwards can
            // leave gaps, but sorting by index still keeps the order.
            answer.imgList?.takeIf { it.size > 1 }?.sortBy { it.index }

            answer.imgList?.forEachIndexed { index, audioUploadModel ->
                audioUploadModel.index = index
            }

            unprocessedImages?.let {
                answer.imgList?.removeAll(it)
            }

            // Audio gets the same status repair, but its order is neither sorted nor renumbered.
            answer.audioList?.forEach { model ->
                if (model.uploadStatus == STATUS_UPLOADING) {
                    model.uploadStatus = STATUS_LOCAL
                }
            }
            val unprocessedAudios =
                answer.audioList?.filter { model -> model.uploadStatus !in listOf(STATUS_LOCAL, STATUS_UPLOADED, STATUS_FAILED) }
            unprocessedAudios?.let {
                answer.audioList?.removeAll(it)
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the loaded questions.
     */
    fun getQuestion(i: Int): ExamQuestion = questions!![i]

    fun getQuestions(): List<ExamQuestion> = questions!!

    /**
     * Fails the same way if answers has not been filled for this position.
     */
    fun getAnswer(position: Int): ExamAnswer = answers[position]

    /**
     * Appends one blank answer per question, keyed by its index, type state and questionId. It
     * does not clear the list first, so it must not run after restoreAnswerCache or a second time.
     */
    fun initAnswers() {
        questions!!.forEachIndexed { index, question ->
            val answer = ExamAnswer(index, question.type.state, question.questionId)
            // type 4: fill-in-the-blank question
            if (4 == answer.type) {
                // One slot per blank, all null until the user types. blankAnswersToJson later
                // turns each null into "".
                answer.blankAnswer = arrayOfNulls(countBlanks(question.body))
            }
            answers.add(answer)
        }
    }

    /**
     * Counts exact occurrences of the marker "<input disabled />". Each search restarts one
     * character after the last match, so every marker counts once. For example, "a<input disabled
     * />b<input disabled />" gives 2. A blank body gives 0, and differently written tags such as
     * "<input disabled/>" are not counted.
     */
    fun countBlanks(html: String): Int {
        if (StringUtils.isBlank(html)) return 0
        var i = 0
        var count = 0
        while (true) {
            val blanks = html.indexOf("<input disabled />", i)
            if (-1 == blanks) {
                return count
            }
            i = blanks + 1
            count++
        }
    }

    /**
     * Sends every answer in one AllQuestionAnswer message. Unlike submitAnswer, it ignores
     * isAnswered and includes empty answers.
     */
    fun submitAllAnswers() {
        val gson = GsonBuilder().create()
        val sendMsg = CommonSendMessage()
        sendMsg.commandId = 2
        sendMsg.commandType = 12
        val allQuestionAnswer = AllQuestionAnswer()
        allQuestionAnswer.taskId = examTaskId
        allQuestionAnswer.userId = UserHelper.getInstance().id
        // Starts at -1 and is incremented before each answer, so the first answer gets order 0.
        // Answers of types other than 1 to 5 still advance the counter but add no entry.
        var questionOrder = -1
        val answerList = mutableListOf<Answer>()

        answers.forEach { answer ->
            questionOrder++
            val type = answer.type
            if (1 == type || 2 == type || 3 == type) {
                // Types 1 to 3 are sent as text, with a blank or null answer normalized to "".
                answerList.add(buildTextAnswer(questionOrder, answer))
            } else if (4 == type) {
                // A null or empty blank array is sent as "[]". Otherwise a JSON array of strings
                // is sent, with an untouched blank sent as "".
                val a2 = Answer()
                answer.blankAnswer?.let {
                    if (it.isNotEmpty()) {
                        a2.answer = blankAnswersToJson(it).toString()
                        a2.questionOrder = questionOrder
                        answerList.add(a2)
                    } else {
                        a2.answer = JsonArray().toString()
                        a2.questionOrder = questionOrder
                        answerList.add(a2)
                    }
                } ?: kotlin.run {
                    a2.answer = JsonArray().toString()
                    a2.questionOrder = questionOrder
                    answerList.add(a2)
                }

            } else if (5 == type) {
                // Type 5 sends the last uploaded audio (or "" and 0) plus a comma-joined list of
                // uploaded image URLs.
                val a2 = Answer()
                a2.questionOrder = questionOrder
                fillAudioAnswer(a2, answer)
                a2.process = joinImagePaths(answer)
                answerList.add(a2)
            }
        }
        allQuestionAnswer.answers = answerList
        sendMsg.jsonString = gson.toJson(allQuestionAnswer)
        CommandClient.getInstance().sendMessage(sendMsg)
    }

    /**
     * Sends the single answer at position with commandId 1. sendAnswer drops the message unless
     * isAnswered is true. This method can set isAnswered to true but never back to false, so once
     * a question counts as answered, later empty answers are still sent.
     */
    fun submitAnswer(position: Int) {
        val gson = GsonBuilder().create()
        val answer = answers[position]
        val type = answer.type
        val sendMsg = CommonSendMessage()
        sendMsg.commandId = 1
        sendMsg.commandType = 12
        val questionAnswer = QuestionAnswer()
        questionAnswer.taskId = examTaskId
        questionAnswer.userId = UserHelper.getInstance().id
        if (1 == type || 2 == type || 3 == type) {
            val a3 = buildTextAnswer(position, answer)
            questionAnswer.answer = a3
            // Only non-blank text marks a type 1 to 3 answer as answered.
            if (!StringUtils.isBlank(a3.answer)) {
                answer.isAnswered = true
            }
            sendAnswer(gson, sendMsg, questionAnswer, answer.isAnswered)
        } else if (4 == type) {
            val s2 = Answer()
            answer.blankAnswer?.let {
                if (it.isNotEmpty()) {
                    s2.answer = blankAnswersToJson(it).toString()
                    s2.questionOrder = position
                    questionAnswer.answer = s2
                    // Skips the scan when the answer is already marked. Otherwise any non-blank
                    // blank marks it answered.
                    if (!answer.isAnswered) {
                        it.forEach { s ->
                            if (!StringUtils.isBlank(s)) {
                                answer.isAnswered = true
                                return@forEach
                            }
                        }
                    }
                    sendAnswer(gson, sendMsg, questionAnswer, answer.isAnswered)
                } else {
                    // An empty blank array sends "[]", but only if the question was answered
                    // before.
                    s2.answer = JsonArray().toString()
                    s2.questionOrder = position
                    questionAnswer.answer = s2
                    sendAnswer(gson, sendMsg, questionAnswer, answer.isAnswered)
                }
            } ?: kotlin.run {
                s2.answer = JsonArray().toString()
                s2.questionOrder = position
                questionAnswer.answer = s2
                sendAnswer(gson, sendMsg, questionAnswer, answer.isAnswered)
            }

        } else if (5 == type) {
            val an = Answer()
            an.questionOrder = position
            fillAudioAnswer(an, answer)
            an.process = joinImagePaths(answer)
            // Counts as answered when at least one image or the last audio has finished uploading.
            if (!StringUtils.isBlank(an.process) || !StringUtils.isBlank(an.audioAnswerProcess)) {
                answer.isAnswered = true
            }
            questionAnswer.answer = an
            sendAnswer(gson, sendMsg, questionAnswer, answer.isAnswered)
        }
    }

    /**
     * Defaults to "" and 0. Only the last audio entry is used, and only once its status is
     * UPLOADED. The duration uses integer division by 1000, so 2500 becomes 2.
     */
    private fun fillAudioAnswer(an: Answer, answer: ExamAnswer) {
        an.audioAnswerProcess = ""
        an.audioDuration = 0
        answer.audioList?.let {
            if (it.isNotEmpty()) {
                val audioModel = it.last()
                if (audioModel.uploadStatus == STATUS_UPLOADED) {
                    an.audioAnswerProcess = audioModel.filePath
                    an.audioDuration = audioModel.duration / 1000
                }
            }
        }
    }

    /**
     * Joins the remote paths of uploaded images in list order, not index order, and cuts the
     * trailing comma. For example, uploads "u1" and "u2" give "u1,u2". No uploaded images give "".
     */
    private fun joinImagePaths(answer: ExamAnswer): String {
        answer.imgList?.filter { o -> o.uploadStatus == STATUS_UPLOADED }?.let {
            val sb = StringBuilder()
            if (it.isNotEmpty()) {
                it.forEach { info -> sb.append(info.filePath).append(",") }
            }
            if (sb.isNotEmpty()) {
                return sb.substring(0, sb.length - 1)
            }
        }
        return ""
    }

    /**
     * The single gate for per-question sends. When answered is false, nothing is sent or logged.
     */
    private fun sendAnswer(
        gson: Gson,
        sendMsg: CommonSendMessage,
        questionAnswer: QuestionAnswer,
        answered: Boolean
    ) {
        if (answered) {
            sendMsg.jsonString = gson.toJson(questionAnswer)
            CommandClient.getInstance().sendMessage(sendMsg)
            FLog.info(TAG, sendMsg.jsonString)
        }
    }

    /**
     * Copies the typed text and replaces a blank or null answer with "", so the message always
     * carries a string.
     */
    private fun buildTextAnswer(position: Int, answer: ExamAnswer): Answer {
        val textAnswer = Answer()
        textAnswer.answer = answer.answer

        if (StringUtils.isBlank(textAnswer.answer)) {
            textAnswer.answer = ""
        }

        textAnswer.questionOrder = position
        return textAnswer
    }

    /**
     * Keeps one JSON entry per blank, in order, so the server can match each entry to its
     * position. A null becomes "".
     */
    private fun blankAnswersToJson(blankAnswers: Array<String?>): JsonArray {
        val arr = JsonArray()
        blankAnswers.forEach { if (null == it) arr.add("") else arr.add(it) }
        return arr
    }

    /**
     * Strips characters at or below ' ' from both ends, then wraps the result in a div unless it
     * already starts with "<div". For example, "  <p>x</p>\n" becomes "<div><p>x</p></div>", and a
     * blank body becomes "<div></div>".
     */
    fun formatQuestionBody(questionBody: String): String {
        if (StringUtils.isBlank(questionBody)) return "<div></div>"

        val len = questionBody.length
        var st = 0
        var endIndex = len - 1
        var flag = false
        while (st <= endIndex) {
            // While flag is false the loop moves st forward past leading whitespace. Once a
            // visible character is found, it switches to moving endIndex back over trailing
            // whitespace.
            val match = questionBody[if (flag) endIndex else st] <= ' '
            if (flag) {
                if (match) {
                    endIndex--
                } else {
                    break
                }
            } else {
                if (match) {
                    st++
                } else {
                    flag = true
                }
            }
        }

        // endIndex is inclusive, hence the +1.
        val result = questionBody.subSequence(st, endIndex + 1).toString()
        return if (!result.startsWith("<div")) "<div>$result</div>" else result
    }

    /**
     * Before writing, clears the in-progress flags on type 5 answers, so a restored cache never
     * shows a stuck upload. Any exception, including a missing spfKey, is logged and swallowed, so
     * callers carry on.
     */
    fun saveAnswers() {
        try {
            answers.forEach {
                if (it.type == 5) {
                    it.isUploading = false
                    it.isAudioUploading = false
                }
            }
            val gson = Gson()
            ClassExamSharePreference.writeString(spfKey, gson.toJson(answers))
        } catch (e: Exception) {
            FLog.error(TAG, e.toString())
        }
    }

    /**
     * Does nothing unless the answer is type 5 and the on-screen attachment layout belongs to
     * questionOrder. In that case the photo is neither recorded nor uploaded.
     */
    fun addPhotoAttachment(context: Context, photoPath: String, questionOrder: Int) {
        val answer = getAnswer(questionOrder)
        if (answer.type == 5) {
            val attachmentLayout = examView.attachmentLayout
            if (attachmentLayout == null) return
            if (questionOrder != attachmentLayout.questionOrder) return
            // The new UUID is the client task id. It links the model, the button and the later
            // upload callbacks that look entries up by taskId.
            val newUuid = SystemUtil.generateUUID()
            val audioUploadModel = AudioUploadModel(newUuid, "loading", photoPath, 0, STATUS_UPLOADING, 1)

            val imageButton = createImageAttachmentButton(context, photoPath, attachmentLayout)
            imageButton.clientTaskId = newUuid
            imageButton.questionOrder = questionOrder
            attachmentLayout.addImageAttachment(imageButton)
            if (answer.imgList == null) {
                answer.imgList = mutableListOf()
            }
            answer.imgList.add(audioUploadModel)
            // Saved before the upload starts, so a restart restores this entry as LOCAL and the
            // user can retry it.
            saveAnswers()
            imageButton.setImagePath(photoPath)
            examView.refreshItem(questionOrder)
            examView.uploadImage(photoPath, answer, audioUploadModel)
        }
    }

    /**
     * Restarts the upload of the newest image entry with this task id, using its local file. The
     * status change is not saved here; the upload callbacks save the final status.
     */
    fun retryImageUpload(questionOrder: Int, clientTaskId: String) {
        val answer = getAnswer(questionOrder)
        if (answer.type != 5) return
        val imgList = answer.imgList
        val audioModel = imgList?.lastOrNull { it.taskId == clientTaskId }
        audioModel?.let {
            it.uploadStatus = STATUS_UPLOADING
            examView.uploadImage(it.localPath, answer, it)
            examView.refreshItem(questionOrder)
            examView.attachmentLayout?.findImageAttachment(clientTaskId)?.setImagePath(audioModel.localPath)
        }
    }

    /**
     * Removes every image entry with this task id and saves. It does not resubmit; callers call
     * submitAnswer when they need to. An empty or null list leaves the cache untouched.
     */
    fun removeImageAttachment(clientTaskId: String, questionOrder: Int) {
        val answer = getAnswer(questionOrder)
        val imgList = answer.imgList
        if (imgList?.isNotEmpty() == true) {
            val filterModes: List<AudioUploadModel> = imgList.filter { it.taskId == clientTaskId }
            answer.imgList.removeAll(filterModes)
            saveAnswers()
        }
    }

    /**
     * Every attachment button gets the same fixed size. Only buttons after the first get a top
     * margin, so the first one sits flush.
     */
    private fun createButtonParams(context: Context, attachmentLayout: AttachmentLayout): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.attachment_button_width),
            context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)
        )
        if (attachmentLayout.childCount > 0) {
            params.topMargin = context.resources.getDimensionPixelSize(R.dimen.attachment_button_margin)
        }
        return params
    }

    private fun createAddPhotoButton(context: Context, attachmentLayout: AttachmentLayout): ImageAttachmentButton {
        val button = ImageAttachmentButton(context)
        button.layoutParams = createButtonParams(context, attachmentLayout)
        return button
    }

    /**
     * The interceptor and click listener read recordingAudio at click time, not at creation. A
     * non-empty path is shown directly in the idle state; otherwise loadImage gets the null or
     * empty path.
     */
    private fun createImageAttachmentButton(context: Context, imagePath: String?, attachmentLayout: AttachmentLayout): ImageAttachmentButton {
        val button = ImageAttachmentButton(context)
        button.layoutParams = createButtonParams(context, attachmentLayout)
        button.interceptor = (object : IClickInterceptor {
            override fun intercept(taskId: String): Boolean = recordingAudio
        })
        button.hideUploadButton()
        if (!imagePath.isNullOrEmpty()) {
            button.setDisplayImage(imagePath)
            button.showIdleState(true)
        } else {
            button.loadImage(imagePath)
        }
        // Opens the draw board with all of this question's images sorted by index, preselecting
        // the clicked one. For example, A with index 1 and B with index 0 sort to [B, A], so
        // clicking A gives defaultSortIndex 1. The view must also be a BaseInteractModuleDisplay,
        // or the cast throws.
        button.imageClickListener = (object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (recordingAudio) {
                    ToastUtils.showToast(context, R.string.please_waite_for_audio_record_finish)
                    return
                }
                var defaultSortIndex = 0
                val imgList = getAnswer(button.questionOrder).imgList
                var exams = DrawBoardActivityVO(emptyList())
                if (!imgList.isNullOrEmpty()) {
                    val vos = ArrayList<BoardBackgroundVO>()
                    imgList.sortedBy { it.index }.forEachIndexed { index, info ->
                        vos.add(BoardBackgroundVO(info.localPath, info.taskId))
                        if (info.taskId == button.clientTaskId) {
                            defaultSortIndex = index
                        }
                    }
                    exams = DrawBoardActivityVO(vos, defaultSortIndex)
                }
                DrawBoardDisplay.start(examView as BaseInteractModuleDisplay, exams, examView.getScreenshot(), button.questionOrder)
            }
        })
        return button
    }

    /**
     * Binds the layout to questionOrder and installs listeners that capture it. It then adds
     * controls by answerWay: 1 adds audio only, 0 adds images only, 2 adds both. Any other value
     * adds nothing, and the title text is set only for 0 and 1.
     */
    fun buildSubjectLayout(context: Context, attachmentLayout: AttachmentLayout, questionOrder: Int) {
        attachmentLayout.questionOrder = questionOrder
        val examQuestion = getQuestion(questionOrder)
        val answer = getAnswer(questionOrder)
        FLog.info(TAG, "imgList: ${Gson().toJson(answer.imgList)}")
        FLog.info(TAG, "audioList: ${Gson().toJson(answer.audioList)}")
        attachmentLayout.deleteListener =
            object : AttachmentDelListener {
                // Cancels the running upload before dropping the model entry, then resubmits so
                // the server loses the image too.
                override fun onAttachmentDeleted(clientTaskId: String, order: Int) {
                    examView.cancelUpload(clientTaskId, order)
                    //删除上传进度;
                    removeImageAttachment(clientTaskId, order)
                    submitAnswer(questionOrder)
                    examView.refreshItem(questionOrder)
                }

            }
        attachmentLayout.reUploadListener =
            object : AttachmentReUploadListener {

                override fun onAttachmentReUpload(clientTaskId: String) {
                    retryImageUpload(questionOrder, clientTaskId)
                }

            }

        attachmentLayout.interceptor =
            object : IClickInterceptor {
                // The layout-level interceptor never blocks.
                override fun intercept(taskId: String): Boolean = false

            }
        val audioList = answer.audioList
        // Only the newest audio entry is shown; earlier entries are ignored.
        val lastAudioModel = if (audioList.isNullOrEmpty()) null else audioList.last()
        when (examQuestion.answerWay) {
            1 -> {
                attachmentLayout.findViewById<TextView>(R.id.tvAnswerTitle).setText(context.getString(R.string.subject_answer_label))
                addAudioAttachment(context, attachmentLayout, questionOrder, examQuestion.questionId, lastAudioModel)
            }
            0 -> {
                attachmentLayout.findViewById<TextView>(R.id.tvAnswerTitle).setText(context.getString(R.string.subject_answer_label))
                addImageAttachments(answer.imgList, context, attachmentLayout, questionOrder)
            }
            2 -> {
                addImageAttachments(answer.imgList, context, attachmentLayout, questionOrder)
                addAudioAttachment(context, attachmentLayout, questionOrder, examQuestion.questionId, lastAudioModel)
            }
        }
    }

    /**
     * Inserted at child index 1, so the layout must already have at least one child, or Android's
     * addView throws IndexOutOfBoundsException. The stored reference is what the upload callbacks
     * later update.
     */
    private fun addAudioAttachment(context: Context, attachmentLayout: AttachmentLayout, questionOrder: Int, questionId: String, info: AudioUploadModel?) {
        val audioButton = createAudioAttachmentButton(context, attachmentLayout, questionOrder, questionId, info)
        attachmentLayout.addView(audioButton, 1)
        attachmentLayout.audioAttachmentButton = audioButton
    }

    private fun createAudioAttachmentButton(
        context: Context,
        attachmentLayout: AttachmentLayout,
        questionOrder: Int,
        questionId: String,
        audioInfo: AudioUploadModel?
    ): AudioAttachmentButton {
        val button = AudioAttachmentButton(context)
        button.questionOrder = questionOrder
        button.layoutParams = createButtonParams(context, attachmentLayout)
        button.setQuestionInfo(questionId, questionOrder)
        button.setUploadListener(
            object : AudioUploadListener {
                override fun onAudioUploadStarted(clientTaskId: String) {
                }

                // Rejects incomplete callbacks with a toast. Otherwise it creates or updates the
                // entry for clientTaskId as UPLOADING, saves, and starts the upload. An existing
                // entry keeps its own localPath and only gets the new duration and status.
                override fun onAudioUploadCompleted(audioPath: String, audioDuration: Int, clientTaskId: String, questionOrder: Int, questionId: String) {
                    if (clientTaskId.isBlank() || questionId.isBlank() || audioPath.isBlank() || questionOrder < 0) {
                        ToastUtils.showToast(context, R.string.upload_failed)
                        return
                    }

                    val answer = getAnswer(questionOrder)
                    var audioList = answer.audioList
                    if (audioList == null) {
                        answer.audioList = mutableListOf()
                        audioList = answer.audioList
                    }
                    val audioUploadModel = AudioUploadModel(clientTaskId, "", audioPath, audioDuration, STATUS_UPLOADING, 2)
                    val lastModel = audioList.lastOrNull { it.taskId == clientTaskId }
                    if (lastModel == null) {
                        audioList.add(audioUploadModel)
                    } else {
                        lastModel.duration = audioDuration
                        lastModel.uploadStatus = STATUS_UPLOADING
                    }
                    saveAnswers()
                    examView.refreshItem(questionOrder)
                    examView.uploadAudio(clientTaskId, audioPath, audioDuration, questionOrder, questionId)
                }
            }
        )
        button.setDeleteListener(
            object : AttachmentDelListener {
                // Removes every audio entry with this task id, and resubmits only if something was
                // actually removed.
                override fun onAttachmentDeleted(clientTaskId: String, questionOrder: Int) {
                    val answer = getAnswer(questionOrder)
                    val audioList = answer.audioList
                    if (audioList != null) {
                        var needSubmit = false
                        val iterator = audioList.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().taskId == clientTaskId) {
                                iterator.remove()
                                needSubmit = true
                            }
                        }
                        if (needSubmit) {
                            submitAnswer(questionOrder)
                        }
                        examView.refreshItem(questionOrder)
                    }
                }
            }
        )
        button.setRecordFinishListener(object : AttachAudioRecordListener {
            // Replaces the whole audio list with one RECORDING entry, so only one recording exists
            // per question. It is not saved here, and restoreAnswerCache drops any RECORDING entry
            // that reaches the cache.
            override fun onAudioRecordStatusChanged(clientTaskId: String, localPath: String, questionOrder: Int, questionId: String) {
                recordingAudio = true
                val audioUploadModel = AudioUploadModel(clientTaskId, "", localPath, 0, STATUS_RECORDING, 2)
                val answer = getAnswer(questionOrder)
                answer.audioList?.clear()
                if (answer.audioList == null) answer.audioList = arrayListOf()
                answer.audioList.add(audioUploadModel)

                examView.refreshItem(questionOrder)
            }

            // Marks the finished recording LOCAL; onAudioUploadCompleted later moves it to
            // UPLOADING. recordingAudio is cleared even when no matching entry is found.
            override fun onAudioRecordCompleted(audioPath: String, audioDuration: Int, clientTaskId: String, questionOrder: Int, questionId: String) {
                recordingAudio = false
                getAnswer(questionOrder).audioList?.let { it ->
                    val noSubmitAudio = it.lastOrNull { it.taskId == clientTaskId }
                    if (noSubmitAudio != null) {
                        Exception("").printStackTrace()
                        noSubmitAudio.uploadStatus = STATUS_LOCAL
                    }
                }
                examView.refreshItem(questionOrder)
            }
        })
        // Restores the button from the cached entry only when it has a local path. It prefers the
        // remote path and falls back to the local file, then maps the status: UPLOADING shows the
        // upload animation, UPLOADED shows idle, LOCAL and FAILED show failed, and RECORDING shows
        // nothing extra.
        val audioButtonLocalPath = audioInfo?.localPath
        if (audioInfo != null && !audioButtonLocalPath.isNullOrBlank()) {
            button.clientTaskId = audioInfo.taskId
            button.showRecordedAudio(if (audioInfo.filePath.isNotEmpty()) audioInfo.filePath else audioInfo.localPath, audioInfo.duration, false)
            when (audioInfo.uploadStatus) {
                STATUS_UPLOADING -> {
                    button.resetState()
                    button.startUploadingAnim()
                }
                STATUS_UPLOADED -> {
                    button.showRecordedAudio(audioInfo.filePath, audioInfo.duration, true)
                    button.showIdleState(true)
                }
                STATUS_LOCAL,
                STATUS_FAILED -> {
                    button.showUploadFailed()
                }
                else -> {
                    // ignore
                }
            }
        }
        return button
    }

    /**
     * Sorts the answer's own list in place by index, so later list-order reads also see this
     * order. It adds one button per entry and maps UPLOADED to idle, UPLOADING to progress and
     * every other status to failed. The add-photo button goes last, into the list bar.
     */
    private fun addImageAttachments(list: MutableList<AudioUploadModel>?, context: Context, attachmentLayout: AttachmentLayout, questionOrder: Int) {
        if (list != null && list.size > 1) {
            list.sortBy { it.index }
        }
        list?.forEach {
            val imageButton = createImageAttachmentButton(context, it.localPath, attachmentLayout)
            if (it.uploadStatus == STATUS_UPLOADED) {
                imageButton.showIdleState(true)
            } else if (it.uploadStatus == STATUS_UPLOADING) {
                imageButton.showUploadProgress()
            } else {
                imageButton.showUploadFailed()
            }
            imageButton.clientTaskId = it.taskId
            imageButton.questionOrder = questionOrder
            attachmentLayout.addImageAttachment(imageButton)
        }
        val addButton = createAddPhotoButton(context, attachmentLayout)
        addButton.setOnTakePhotoListener(object : OnTakePhotoListener {
            // Opens the draw board with the existing images in index order, passing imgList.size
            // as the starting index; for example, 3 images give 3.
            override fun onTakePhoto() {
                if (recordingAudio) {
                    ToastUtils.showToast(EClassModule.getAppContext(), R.string.please_waite_for_audio_record_finish)
                    return
                }
                val imgList = getAnswer(questionOrder).imgList
                var exams = DrawBoardActivityVO(emptyList())
                if (!imgList.isNullOrEmpty()) {
                    val vos = ArrayList<BoardBackgroundVO>()
                    imgList.sortedBy { it.index }
                        .forEach { choosePhotos: AudioUploadModel ->
                            vos.add(BoardBackgroundVO(choosePhotos.localPath, choosePhotos.taskId))
                        }
                    exams = DrawBoardActivityVO(vos, imgList.size)
                }
                DrawBoardDisplay.start(examView as BaseInteractModuleDisplay, exams, examView.getScreenshot(), questionOrder)
            }
        })
        attachmentLayout.addImageListBarButton(addButton)
    }

    /**
     * 作业上传进度回调;
     */
    fun onUploadProgress(responseModel: QiliuResponseModel) {
        FLog.info(TAG, "onUploadProcess ${responseModel.uploadProgress}")
        val layout = examView.attachmentLayout
        if (layout == null) return
        if (layout.questionOrder != responseModel.questionOrder) return
        when (responseModel.type) {
            1 -> {
                val imageBlock = layout.findImageAttachment(responseModel.clientTaskId)
                imageBlock?.onUploadProgress(responseModel.uploadProgress)
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Marks the matching image uploaded, stores its download URL, saves and resubmits. If the
     * entry was deleted during the upload, nothing is saved or sent, but the list is still
     * refreshed.
     */
    fun onImageUploadSuccess(response: QiliuResponseModel) {
        val questionOrder = response.questionOrder
        val clientTaskId = response.clientTaskId
        val answer = getAnswer(questionOrder)
        if (answer.imgList != null) {
            val imgList = answer.imgList
            val model = imgList.lastOrNull { it.taskId == clientTaskId }
            if (model != null) {
                model.uploadStatus = STATUS_UPLOADED
                model.filePath = response.downloadUrl
                saveAnswers()
                submitAnswer(questionOrder)
            }
        }
        examView.refreshItem(questionOrder)
        val layout = examView.attachmentLayout ?: return
        if (layout.questionOrder != questionOrder) return
        val view = layout.findImageAttachment(clientTaskId)
        // The button changes only when the layout on screen belongs to this question.
        view?.showIdleState(true)
    }

    /**
     * 作业上传完成回调;
     */
    fun onAudioUploadSuccess(response: QiliuResponseModel) {
        val questionOrder = response.questionOrder
        val clientTaskId = response.clientTaskId
        val answer = getAnswer(questionOrder)
        if (answer.audioList != null) {
            val audioList = answer.audioList
            val model = audioList.lastOrNull { it.taskId == clientTaskId }
            if (model != null) {
                model.uploadStatus = STATUS_UPLOADED
                model.filePath = response.downloadUrl
                model.localPath = response.localPath
                model.duration = response.duration
                saveAnswers()
                submitAnswer(questionOrder)
            }
        }
        examView.refreshItem(questionOrder)
        val layout = examView.attachmentLayout ?: return
        if (layout.questionOrder != questionOrder) return
        layout.audioAttachmentButton?.let {
            it.showIdleState(false)
            it.startSuccessAnim()
        }
    }

    /**
     * 上传失败回调;
     */
    fun onUploadFailed(response: QiliuResponseModel) {
        val answer = getAnswer(response.questionOrder)
        val uploadModel = when (response.type) {
            2 -> {
                answer.audioList?.lastOrNull { it.taskId == response.clientTaskId }
            }
            1 -> {
                answer.imgList?.lastOrNull { it.taskId == response.clientTaskId }
            }
            else -> null
        }
        uploadModel?.let {
            it.uploadStatus = STATUS_FAILED
            saveAnswers()
        }
        examView.refreshItem(response.questionOrder)

        val layout = examView.attachmentLayout ?: return
        if (layout.questionOrder != response.questionOrder) return
        when (response.type) {
            1 -> {
                val view = layout.findImageAttachment(response.clientTaskId)
                view?.let { resetImageButton(it) }
            }
            2 -> layout.audioAttachmentButton?.let {
                resetAudioButton(it, response.clientTaskId)
            }
            else -> {
            }
        }
    }

    private fun resetImageButton(imageButton: ImageAttachmentButton) {
        imageButton.showUploadFailed()
    }

    /**
     * Ignores failures for an earlier recording once the button holds a newer clientTaskId.
     */
    private fun resetAudioButton(audioButton: AudioAttachmentButton, clientTaskId: String) {
        if (audioButton.clientTaskId != clientTaskId) return
        audioButton.showUploadFailed()
    }

    /**
     * Returns task ids in index order for type 5 answers. Any other type, or no images, gives an
     * empty list.
     */
    private fun getSortedImageTaskIds(questionOrder: Int): List<String> {
        val answer = answers[questionOrder]
        if (answer.type == 5) {
            val imgList = answer.imgList
            if (imgList != null && imgList.isNotEmpty()) {
                return imgList.sortedBy { it.index }
                    .map { it.taskId }
            }
        }
        return emptyList()
    }

    /**
     * Sets each image's index to the position of its localPath in pathList, or -1 when the path is
     * absent, and reports whether any index moved. Fewer than two images are left alone and return
     * false. For example, paths [b, a] with a at index 0 and b at index 1 become a=1 and b=0,
     * returning true.
     */
    fun updateImageIndexes(questionOrder: Int, pathList: List<String>): Boolean {
        val answer = answers[questionOrder]
        if (answer.type != 5) return false

        var indexChange = false
        val imgList = answer.imgList
        if (imgList != null && imgList.isNotEmpty() && imgList.size >= 2) {
            imgList.forEach {
                val index = pathList.indexOf(it.localPath)
                if (it.index != index) indexChange = true
                it.index = index
            }
        }
        return indexChange
    }

    /**
     * 白板返回，上传进度处理
     */
    fun syncBoardBackgrounds(questionOrder: Int, backgroundInfoList: List<BoardBackgroundVO>) {
        try {
            val newUploadsTaskIdList = backgroundInfoList.map { it.taskId }.filter { it.isNotBlank() }

            val boardBackgrounds: List<BoardBackgroundVO> = backgroundInfoList

            getQuestion(questionOrder)

            val taskIdList = getImageTaskIds(questionOrder)

            //本地或者界面多出来的
            val local2OtherList = taskIdList.toMutableList()
            local2OtherList.removeAll(newUploadsTaskIdList)

            //检查或移除掉界面或者本地多余的缓存
            local2OtherList.forEach {
                examView.cancelUpload(it, questionOrder)//UI中移除掉;
                examView.attachmentLayout!!.removeImageAttachment(it)//UI移除掉;
                removeImageAttachment(it, questionOrder)//缓存移除掉;

                examView.refreshItem(questionOrder)
            }

            if (local2OtherList.isNotEmpty()) {
                // One resubmit covers all removals.
                submitAnswer(questionOrder)
            }

            //白板这边新多出来的组件，上传并更新到缓存中，UI显示出来
            val freshNewBoardBackgroundList = boardBackgrounds.filter { it.taskId.isBlank() && it.backgroundPath.isNotBlank() }.map { it.backgroundPath }
            if (freshNewBoardBackgroundList.isNotEmpty()) {
                freshNewBoardBackgroundList.forEach {
                    addPhotoAttachment(examView.viewContext, it, questionOrder)
                }
            }

            //白板这边重新编辑的图片重新上传
            val replaceImgList = boardBackgrounds.filter { it.replace && it.taskId.isNotBlank() && it.backgroundPath.isNotBlank() }
            replaceImgList.forEach {
                val clientTaskId = it.taskId
                examView.cancelUpload(clientTaskId, questionOrder)//UI中移除掉;
                examView.attachmentLayout!!.removeImageAttachment(clientTaskId)//UI移除掉;
                removeImageAttachment(clientTaskId, questionOrder)//缓存移除掉;
                addPhotoAttachment(examView.viewContext, it.backgroundPath, questionOrder)
            }

            //重新排序图片
            val localPathList = boardBackgrounds.filter { it.backgroundPath.isNotBlank() }.map { it.backgroundPath }
            if (localPathList.isNotEmpty()) {
                val imgIndexesChanged = updateImageIndexes(questionOrder, localPathList)
                if (imgIndexesChanged || replaceImgList.isNotEmpty()) {
                    val sortedImageTaskIds = getSortedImageTaskIds(questionOrder)
                    if (sortedImageTaskIds.isNotEmpty()) {
                        examView.attachmentLayout!!.reorderAttachments(questionOrder, sortedImageTaskIds)
                    }
                }
            }
        } catch (e: Exception) {
            FLog.error(TAG, e.message.toString())
        }
    }

    /**
     * Returns a fresh mutable copy of the image task ids in list order, so callers can edit it
     * without touching the answer.
     */
    private fun getImageTaskIds(questionOrder: Int): MutableList<String> {
        val answer = getAnswer(questionOrder)
        val imgList = answer.imgList
        val taskIdList: MutableList<String> = if (imgList.isNullOrEmpty()) {
            mutableListOf()
        } else {
            imgList.map { it.taskId }.toMutableList()
        }
        return taskIdList
    }
}
