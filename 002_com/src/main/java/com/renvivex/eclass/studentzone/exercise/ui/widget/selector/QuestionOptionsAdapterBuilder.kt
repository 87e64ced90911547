/*
 * Builds the list adapter for a question's answer area from a numeric question type: a choice
 * list, a row of fill-in blanks, or one subjective-answer layout that holds image, audio and
 * typed-text attachments. createAdapter first stores the task, subject and source ids in this
 * shared object. The subjective adapter's audio button reads those ids while it is being built,
 * and the blanks read the subject id when they are bound. Every adapter extends
 * BaseSelectorAdapter, which holds a selection controller, the positions still waiting to be
 * restored as selected, and a listener for edit and upload events. Saved answers and upload
 * updates come back through restoreAnswer. Upload updates arrive as AudioUploadModel JSON and are
 * applied to the item view whose client task id matches.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.selector

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

import com.google.gson.GsonBuilder
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachAudioRecordListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentDelListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AudioAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AudioUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.CameraAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.IOpenDrawBoard
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionSelectItemView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.SubjectInputTextView
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.tencent.bugly.crashreport.CrashReport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 读题目，创建对上的适配器。目前分为两种：
 * 1、选择、填空、判断——这些类型系统的是列表
 * 2、主观题——把题目变成列表，每个cell 显示两个子题
 *
 */
object QuestionOptionsAdapterBuilder {
    /**
     * These ids live in the object, not in an adapter, so they outlive each call. Only
     * createAdapter can write them, and a null argument keeps the earlier value. An adapter for a
     * later question can therefore see ids left by an earlier one.
     */
    var taskId: String = ""
        private set
    var subjectId: String = ""
        private set
    var sourceId: String = ""
        private set

    /**
     * Returns a new adapter on each call. Only the subjective type receives the answers list here;
     * the other types get their saved answers later through restoreAnswer.
     */
    fun createAdapter(
        context: Context,
        questionType: Int,
        question: String,
        options: List<ExamDetail.ExamOption>,
        answers: List<String>?,
        taskId: String?,
        subjectId: String?,
        sourceId: String?
    ): BaseSelectorAdapter {
        // The ids are assigned before any adapter is built, because SubjectedAdapter's constructor
        // creates the audio button, which reads them at once.
        if (taskId != null) {
            this.taskId = taskId
        }
        if (subjectId != null) {
            this.subjectId = subjectId
        }
        if (sourceId != null) {
            this.sourceId = sourceId
        }
        // 3：判断题，4：填空题，5：主观题，其余按选择题处理
        when (questionType) {
            4 -> {
                // The number of blanks is how many times the literal "${blank}" appears in the
                // question text. For example, "x ${blank} y ${blank}" gives two rows.
                return FillInBlankAdapter(
                    context, StringUtils.countOccurrences(
                        question, "\${blank}"
                    )
                )
            }
            3 -> {
                // A true/false question with no options gets its two labels from a string resource
                // array instead of from the server data.
                if (options.isEmpty()) {
                    val optionArray = context.resources.getStringArray(
                        R.array.true_or_false_options
                    )
                    val finalOptions = mutableListOf<ExamDetail.ExamOption>()
                    for (i in optionArray.indices) {
                        val option = ExamDetail.ExamOption()
                        // 65 + i turns index 0 into "A" and index 1 into "B", so the option ids
                        // follow the order of the array.
                        option.option = (65 + i).toChar().toString()
                        option.body = optionArray[i]
                        finalOptions.add(option)
                    }
                    return ChoiceAdapter(context, finalOptions)
                }
                return ChoiceAdapter(context, options)
            }
            5 -> {
                // The subjective adapter builds its entire layout in its constructor from the
                // options and the raw answers.
                return SubjectedAdapter(context, options, answers)
            }
            else -> return ChoiceAdapter(context, options)
        }
    }

    /**
     * These callbacks pass the adapter position as the index. Of the adapters shown, only
     * FillInBlankAdapter calls them. Its picture button fires onEditStart and its writing button
     * fires onEditEnd.
     */
    interface IOperationActionListener {
        fun onEditStart(index: Int)
        fun onAnswerChanged(index: Int, answer: String)
        fun onEditEnd(index: Int)
        fun onAttachmentTaskChanged(index: Int, taskId: String)
        fun onAttachmentReupload(index: Int, taskId: String)
    }

    abstract class BaseSelectorAdapter() : BaseAdapter() {
        /**
         * Assigning a controller immediately tells it the item count. getCount must therefore
         * already be correct when the controller is set; for SubjectedAdapter that is
         * (options.size + 1) / 2.
         */
        var controller: BaseSelectorController? = null
            set(value) {
                field = value
                value?.setItemCount(count)
            }
        /**
         * Positions restored from saved answers that the controller has not yet received.
         * applySelection uses up each one the first time its row is bound.
         */
        val selectedPositions = mutableListOf<Int>()
        var operationListener: IOperationActionListener? = null

        /**
         * getView calls this for every row it binds, and it does nothing unless the view is an
         * ISelectorItemView. A pending restored position is removed from the list and selected on
         * both the view and the controller. A position the controller already holds is selected
         * again on the view. Every other position is cleared, because a recycled convertView can
         * still carry another row's selection. When a position is not pending, the controller must
         * be set, because it is dereferenced with !!.
         */
        fun applySelection(item: View, index: Int) {
            if (item !is ISelectorItemView) {
                return
            }
            // The view id is overwritten with the row position on every bind.
            item.id = index
            if (this@BaseSelectorAdapter.selectedPositions.contains(index)) {
                this@BaseSelectorAdapter.selectedPositions.remove(index)
                // Checking the view first means a view that is already selected does not send the
                // controller a second selectItem for the same row.
                if (!item.isItemSelected()) {
                    item.setItemSelected(true)
                    controller?.selectItem(index, item)
                }
            } else if (controller!!.getSelectedIndexes().contains(index)) {
                if (!item.isItemSelected()) {
                    item.setItemSelected(true)
                    controller?.selectItem(index, item)
                }
            } else {
                item.setItemSelected(false)
            }
        }

        /**
         * The default values let callers pass only the list. index, progress, clientTaskId and
         * uploadType carry upload updates. ChoiceAdapter ignores all of them, and none of the
         * shown implementations reads extra.
         */
        abstract fun restoreAnswer(
            list: List<String>, index: Int = -1,
            progress: Float = 0.0f, extra: String? = null,
            clientTaskId: String? = null, uploadType: Int? = 0
        )

        /**
         * Does nothing by default. Only SubjectedAdapter overrides it, to put text into its blank
         * input.
         */
        open fun setAnswer(answer: String) {}
    }

    class ChoiceAdapter(
        private val context: Context,
        private val options: List<ExamDetail.ExamOption>
    ) : BaseSelectorAdapter() {
        /**
         * One row per option, in the order the options were given.
         */
        override fun getCount(): Int {
            return options.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun restoreAnswer(
            list: List<String>,
            index: Int,
            progress: Float,
            extra: String?,
            clientTaskId: String?,
            uploadType: Int?
        ) {
            // Each saved answer must be a decimal row index; a non-numeric string makes toInt
            // throw here. For example, ["0","2"] makes rows 0 and 2 pending. They become selected
            // when those rows are next bound, because no refresh is triggered here.
            selectedPositions.clear()
            list.forEach {
                selectedPositions.add(it.toInt())
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The cast expects every recycled view to be a QuestionSelectItemView from this
            // adapter. A null option id throws on !!.
            val contentView = (convertView ?: QuestionSelectItemView(context)) as QuestionSelectItemView
            contentView.setId(options[position].option!!)
            // Paragraph tags are stripped before display, and a null body is shown as empty text.
            contentView.setText(StringUtils.stripParagraphTags(options[position].body?:""))
            applySelection(contentView, position)
            return contentView
        }
    }

    /**
     * Shows one row per blank. answers holds each blank's plain text or upload JSON, indexed by
     * position. views keeps every FillInBlankView this adapter has created, so an upload result
     * can be matched to a blank by its tag. currentView is the blank whose picture, writing or
     * image button was used last; it receives an upload result that matches no tag.
     */
    class FillInBlankAdapter(
        private val context: Context,
        private val itemCount: Int
    ) : BaseSelectorAdapter() {
        /**
         * Read only when a view is first created, so changing it later does not affect existing
         * blanks.
         */
        var supportImage = true
        /**
         * The picture button sets this to 2 and the writing button sets it to 1. It is copied into
         * a model only when an upload result falls back to currentView.
         */
        private var sourceType = 1
        private val gson = GsonBuilder().create()
        private val views = mutableListOf<FillInBlankView>()
        private val answers = mutableListOf<String>()
        private var currentView: FillInBlankView? = null
        /**
         * Passed to every blank that shows a restored answer, so it should be set before the rows
         * are bound.
         */
        var formulaCaches: MutableList<BlankFormulaCache> = mutableListOf()

        override fun getCount(): Int {
            return itemCount
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Ensures notifyDataSetChanged runs only for the first bulk restore. Later bulk restores
         * replace answers without a refresh, so the new values appear only when rows are bound
         * again.
         */
        private var notified: Boolean = false
        override fun restoreAnswer(
            list: List<String>,
            index: Int,
            progress: Float,
            extra: String?,
            clientTaskId: String?,
            uploadType: Int?
        ) {
            // The work is posted to the main thread, so answers has not changed yet when this call
            // returns.
            GlobalScope.launch(Dispatchers.Main) {
                // A single entry with a non-negative index is treated as one upload result in
                // JSON. Anything else, such as several entries or the default index of -1,
                // replaces every answer. For example, (["{…}"], 0, clientTaskId "t1") updates the
                // blank tagged "t1", while (["a","b"]) sets answers to those two strings.
                if (list.size == 1 && index >= 0) {
                    try {
                        val model = gson.fromJson(list[0], AudioUploadModel::class.java)
                        // A blank is matched when its View tag equals the client task id.
                        val currentView = if (clientTaskId == null) null else findViewByTag(clientTaskId)
                        // When no blank has that tag, the result goes to the blank touched last.
                        // The listener receives the merged JSON, and currentView is cleared so the
                        // next unmatched result is not applied to the same blank. updateModel can
                        // replace the sourceType set here with the one already stored for that
                        // blank.
                        if (null == currentView && this@FillInBlankAdapter.currentView != null) {
                            // 找不到对应tag的输入框时，更新当前正在操作的输入框
                            model.sourceType = sourceType
                            updateModel(this@FillInBlankAdapter.currentView, model)
                            operationListener?.onAnswerChanged(
                                this@FillInBlankAdapter.currentView!!.getIndex(),
                                gson.toJson(
                                    model
                                )
                            )
                            this@FillInBlankAdapter.currentView = null
                        } else {
                            // If neither a tagged blank nor a current blank exists, updateModel
                            // receives null and nothing changes.
                            updateModel(currentView, model)
                        }
                    } catch (e: Exception) {
                        // 解析失败时，直接用原数组替换答案
                        answers.clear()
                        // If parsing or updating throws, every earlier answer is dropped and the
                        // single raw string becomes the answer at position 0, without a refresh.
                        answers.addAll(list)
                    }
                } else {
                    answers.clear()
                    answers.addAll(list)
                    // 通知一次就够了
                    if (!notified) {
                        notifyDataSetChanged()
                        notified = true
                    }
                }
            }
        }

        /**
         * Keeps the blank's stored sourceType: when the stored answer parses as a model, its
         * sourceType replaces the incoming one. When it does not parse, because it is plain text
         * or empty, the incoming value stays. The merged JSON overwrites the stored answer and is
         * shown at once. The index must already exist in answers, or the assignment throws.
         */
        private fun updateModel(view: FillInBlankView?, model: AudioUploadModel) {
            if (view != null) {
                try {
                    val oldModel = gson.fromJson(
                        answers[view.getIndex()],
                        AudioUploadModel::class.java
                    )
                    model.sourceType = oldModel.sourceType
                } catch (e: Exception) {

                }
                val json = gson.toJson(model)
                answers[view.getIndex()] = json
                view.showContent(json)
            }
        }

        /**
         * A linear scan over every view ever created here; the first view whose tag matches is
         * returned.
         */
        private fun findViewByTag(tag: String?): FillInBlankView? {
            views.forEach {
                if (it.tag == tag) {
                    return it
                }
            }
            return null
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new view is created and remembered only when there is nothing to recycle. Recycled
            // views are rebound, and their listener is replaced below so the callbacks capture the
            // current position.
            val item: FillInBlankView = if (convertView == null) {
                FillInBlankView(context).also {
                    views.add(it)
                    it.supportImage = supportImage
                }
            } else {
                convertView as FillInBlankView
            }
            // The hint and question number count from 1, so position 0 shows as blank 1.
            item.setHint(context.getString(R.string.fill_in_blank_hint, position + 1))
            item.setQuestionId(position + 1)
            item.operationListener = object : FillInBlankView.IOperationListener {
                override fun onTakePictureClick() {
                    // After the picture button is pressed, the next upload result that matches no
                    // tag goes to this blank.
                    sourceType = 2
                    currentView = item
                    operationListener?.let {
                        it.onEditStart(position)
                    }
                }

                override fun onWritingClick() {
                    sourceType = 1
                    currentView = item
                    operationListener?.let {
                        it.onEditEnd(position)
                    }
                }

                override fun onImageClick(taskId: String) {
                    currentView = item
                    operationListener?.let {
                        it.onAttachmentTaskChanged(position, taskId)
                    }
                }

                override fun onContentCleared(result: String) {
                    // The cleared result is written straight into answers. This requires an entry
                    // to already exist at this position, because setting an index past the end of
                    // the list throws.
                    answers[position] = result
                    operationListener?.let {
                        it.onAnswerChanged(position, result)
                    }
                }

                override fun onReUpload(taskId: String) {
                    operationListener?.onAttachmentReupload(position, taskId)
                }
            }
            // Content is set only for positions that have a restored answer. The item's taskId is
            // filled from the builder's shared subjectId.
            if (answers.size > position) {
                item.taskId = subjectId
                item.showContent(answers[position], formulaList = formulaCaches)
            }
            item.setClickAction {
                // Tapping a blank reports it to the controller as selected; the cast requires
                // FillInBlankView to be an ISelectorItemView.
                controller?.selectItem(position, item as ISelectorItemView)
            }
            return item
        }
    }

    /**
     * Holds every control in a single AttachmentLayout that getView returns for every position, so
     * images, audio and the typed answer all live in that one view. The constructor sorts the
     * saved answers into image models, audio JSON and text. It then adds controls for each option:
     * option "1" adds the saved images plus the camera and blank buttons, and option "2" adds the
     * audio view.
     */
    class SubjectedAdapter(
        private val context: Context,
        private val options: List<ExamDetail.ExamOption>,
        answers: List<String>?
    ) : BaseSelectorAdapter() {
        private val attachmentLayout = AttachmentLayout(context)
        private var audioButton: AudioAttachmentButton? = null
        private val gson = GsonBuilder().create()
        private var cameraButton: ImageAttachmentButton? = null
        private var blankButton: ImageAttachmentButton? = null
        private var answerText: String = ""

        init {
            val images = mutableListOf<AudioUploadModel>()
            val audios = mutableListOf<String>()
            // An answer enclosed in braces is parsed as an upload model: type 1 goes to images,
            // type 2 is kept as raw JSON in audios, and other types are dropped. Any other answer
            // is typed text, and each later text answer replaces the earlier one in the blank
            // input. A parse failure is reported to the crash reporter with the raw answer and
            // that answer is skipped.
            answers?.forEach {
                try {
                    val temp = it.trim()
                    if (temp.startsWith("{") && temp.endsWith("}")) {
                        val model = gson.fromJson(temp, AudioUploadModel::class.java)
                        if (model.type == 1) {
                            images.add(model)
                        } else if (model.type == 2) {
                            audios += temp
                        }
                    } else {
                        attachmentLayout.setBlankAnswer(temp)
                    }
                } catch (e: Exception) {
                    CrashReport.postCatchedException(Exception("主观题解析答案出错：$it"))
                }
            }
            options.forEach {
                when (it.option) {
                    "1" -> {
                        if (images.size > 1) {
                            // Images are ordered by their saved index field; for example, indices
                            // 2, 0, 1 are added as 0, 1, 2.
                            images.sortBy { it.index }
                        }

                        images.forEach {
                            createImageButton(it.localPath).apply {
                                // Upload status 2 shows the idle state and 1 loads the local file.
                                // Any other value shows the failed state.
                                if (it.uploadStatus == 2) {
                                    showIdleState(true)
                                } else if (it.uploadStatus == 1) {
                                    loadImage(it.localPath)
                                } else {
                                    showUploadFailed()
                                }
                                // restoreAnswer, removeAttachment and reorderAttachments find this
                                // button later by its clientTaskId.
                                clientTaskId = it.mTaskId
                                attachmentLayout.addImage(this)
                            }
                        }
                        // The camera button is added to the action bar before the blank button.
                        // addActionButton refreshes margins, and at that point the action bar has
                        // two children, so the blank button gets the start margin.
                        cameraButton = createCameraButton()
                        attachmentLayout.addSecondActionButton(cameraButton!!)
                        blankButton = createBlankButton()
                        attachmentLayout.addActionButton(blankButton!!)
                    }
                    "2" -> {
                        // 有多个音频答案时取最后那个
                        if (audios.isNotEmpty()) {
                            // The audio view is inserted at child index 2 of the layout, which
                            // requires the inflated layout to already have at least two children.
                            // When no audio answer was saved, the option body is passed instead.
                            // createAudioView accepts "failed", "loading", empty text or model
                            // JSON.
                            attachmentLayout.addView(
                                createAudioView(audios.last()), 2
                            )
                        } else {
                            attachmentLayout.addView(
                                createAudioView(it.body), 2
                            )
                        }
                    }
                }
            }
        }

        override fun getCount(): Int {
            // Two options per row, rounded up: one option gives 1, two give 1, three give 2.
            return (options.size + 1) / 2
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        private fun createBlankButton(): ImageAttachmentButton {
            return ImageAttachmentButton(context).apply {
                layoutParams = createLayoutParams()
            }
        }

        private fun createCameraButton(): ImageAttachmentButton {
            // CameraAttachmentButton is a kind of ImageAttachmentButton, so it can be stored in
            // the same field type as the blank button.
            return CameraAttachmentButton(context).apply {
                startAudioFadeOut()
                layoutParams = createLayoutParams()
            }
        }

        fun removeAttachment(clientTaskId: String) {
            // Goes through onDelete, so margins and the action buttons' visibility are refreshed
            // just as for a user delete.
            attachmentLayout.removeImageByTaskId(clientTaskId)
        }

        /**
         * Synchronized on the adapter together with restoreAnswer and reorderAttachments. Because
         * they change views, they still have to run on the main thread.
         */
        @Synchronized
        override fun setAnswer(answer: String) {
            attachmentLayout.setBlankAnswer(answer)
        }

        @Synchronized
        override fun restoreAnswer(
            list: List<String>, index: Int,
            progress: Float,
            extra: String?,
            clientTaskId: String?,
            uploadType: Int?
        ) {
            // An update without a list, a client task id or an upload type is ignored. uploadType
            // 1 takes the image path, and any other value goes to the audio button.
            if (list.isEmpty()) {
                return
            }
            if (clientTaskId.isNullOrEmpty() || uploadType == null) {
                return
            }
            if (uploadType == 1) {
                // 接收过来的图片消息只有模型的json
                val json = list[0]
                if (json.isEmpty()) {
                    return
                }
                var imgButton: ImageAttachmentButton? =
                    attachmentLayout.findImageByTaskId(clientTaskId) as ImageAttachmentButton?
                val totalImageCount = attachmentLayout.imageCount
                val model = gson.fromJson(json, AudioUploadModel::class.java)
                // 这里的逻辑是，没有image，而且有图片加入了，这里要新增一个
                if (imgButton == null && totalImageCount < 5 && json.isNotEmpty()) {
                    imgButton = this.createImageButton(model.localPath)
                    imgButton.clientTaskId = clientTaskId
                    attachmentLayout.addImage(imgButton)
                }
                imgButton?.apply {
                    // 有两种逻辑，是上传中或者上传状态跟新
                    when (model.uploadStatus) {
                        1 -> {
                            onUploadProgress(progress)
                        }

                        2 -> {
                            showIdleState(true)
                        }

                        3 -> {
                            showUploadFailed()
                        }

                        0 -> {
                            if (model.localPath.isNotEmpty()) {
                                loadImage(model.localPath)
                            }
                        }
                    }
                }
            } else {
                val json = list[0]
                if (json.isEmpty()) {
                    return
                }
                try {
                    // Parse failures in the audio branch are logged and ignored. When no option
                    // "2" created an audio button, every call below does nothing.
                    val model = gson.fromJson(json, AudioUploadModel::class.java)
                    when (model.uploadStatus) {
                        1 -> {
                            audioButton?.showUploadingState()
                        }

                        2 -> {
                            audioButton?.setLocalAudio(model.mFilePath, model.mDuration, true)
                            audioButton?.setUploadSuccess(false)
                            audioButton?.startSuccessAnim()
                        }

                        3 -> {
                            audioButton?.showUploadFailed()
                        }
                        else -> {
                            audioButton?.resetToIdle()
                            audioButton?.setLocalAudio(model.mFilePath, model.mDuration, false)
                        }
                    }
                } catch (e: Exception) {
                    Logger.e("QuestionOptionsAdapterBuilder", e.message.toString())
                }
            }
        }

        /**
         * Stores the listeners on the layout, then bindListeners pushes them to buttons that
         * already exist; images added later receive them in addImage. The audio listeners are set
         * only if an audio button was created.
         */
        fun setListeners(
            imageReUploadListener: AttachmentReUploadListener,
            imageDeleteListener: AttachmentDelListener,
            audioUploadListener: AudioUploadListener,
            audioDeleteListener: AttachmentDelListener,
            audioFinishListener: AttachAudioRecordListener?,
            interceptor: IClickInterceptor?,
            drawBoardListener: IOpenDrawBoard?,
            openInputScreen: (() -> Unit)?
        ) {
            attachmentLayout.deleteListener = imageDeleteListener
            attachmentLayout.reUploadListener = imageReUploadListener
            attachmentLayout.interceptor = interceptor
            attachmentLayout.drawBoardListener = drawBoardListener
            attachmentLayout.bindListeners()

            audioButton?.setUploadListener(audioUploadListener)
            audioButton?.setDeleteListener(audioDeleteListener)
            audioButton?.setRecordFinishListener(audioFinishListener)
            attachmentLayout.blankListener(openInputScreen)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The same layout instance is returned for every position and is never inflated again.
            return attachmentLayout
        }

        /**
         * A non-empty path is displayed and shows the idle state; an empty path is passed to
         * showImage instead. The click handler reads clientTaskId and drawBoardListener when the
         * click happens, so it uses the values assigned after this method returns.
         */
        private fun createImageButton(localPath: String): ImageAttachmentButton {
            val button = ImageAttachmentButton(context)
            button.layoutParams = createLayoutParams()
            button.hideUploadButton()
            if (!localPath.isNullOrEmpty()) {
                button.setDisplayImage(localPath)
                button.showIdleState(true)
            } else {
                button.showImage(localPath)
            }
            button.imageClickListener = (View.OnClickListener {
                attachmentLayout.drawBoardListener?.openDrawBoardWithPath(
                    button.clientTaskId
                )
            })
            return button
        }

        private fun createAudioView(bodyJson: String?): View {
            Logger.i("QuestionOptionsAdapterBuilder", "buildAudioAttachmentView: $bodyJson")
            // Each call replaces audioButton, and restoreAnswer and setListeners act on the last
            // one created. Task info comes from the builder's shared ids.
            audioButton = AudioAttachmentButton(context).apply {
                setTaskInfo(
                    QuestionOptionsAdapterBuilder.taskId,
                    QuestionOptionsAdapterBuilder.subjectId,
                    QuestionOptionsAdapterBuilder.sourceId
                )
                layoutParams = createLayoutParams()
                // "failed" and "loading" select states directly. An empty or null body leaves the
                // button in its initial state. Any other body must be model JSON, and a parse
                // failure throws out of the adapter's constructor.
                when (bodyJson) {
                    "failed" -> {
                        showUploadFailed()
                    }

                    "loading" -> {
                        showUploadingState()
                    }

                    else -> {
                        if (bodyJson.isNullOrEmpty()) {
                            return@apply
                        }
                        val model = gson.fromJson(bodyJson, AudioUploadModel::class.java)
                        clientTaskId = model.mTaskId
                        // Prefers the uploaded file path and falls back to the local path when it
                        // is empty.
                        val path = if (model.mFilePath.isNotEmpty()) {
                            model.mFilePath
                        } else {
                            model.localPath
                        }
                        setLocalAudio(
                            path,
                            model.mDuration,
                            false
                        )
                        // Values outside 0 to 3 keep only the setLocalAudio call above. Status 2
                        // calls setLocalAudio again with mFilePath and true, even if mFilePath is
                        // empty.
                        when (model.uploadStatus) {
                            // 状态为0和3时都显示上传失败
                            0, 3 -> {
                                showUploadFailed()

                            }

                            1 -> {
                                showUploadingState()
                                startUploadingAnim()
                            }

                            2 -> {
                                setLocalAudio(
                                    model.mFilePath,
                                    model.mDuration,
                                    true
                                )
                                showIdleState(true)
                            }
                        }
                    }
                }

            }
            return audioButton!!
        }

        /**
         * The width and height come from dimension resources. A top margin is added only when the
         * layout already has children at the time the params are created.
         */
        private fun createLayoutParams(): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(
                context.resources.getDimensionPixelSize(
                    R.dimen.attachment_button_width
                ),
                context.resources.getDimensionPixelSize(
                    R.dimen.attachment_button_height
                )
            ).apply {
                if (attachmentLayout.childCount > 0) {
                    topMargin = context.resources.getDimensionPixelSize(
                        R.dimen.attachment_button_margin
                    )
                }
            }
        }

        @Synchronized
        fun reorderAttachments(newTaskIdList: List<String>) {
            // Moves the listed images to the front in list order.
            attachmentLayout.reorderImages(newTaskIdList)
        }

        /**
         * Inflates layout_subject_question_item into itself and keeps references to the image
         * list, the action bar and the typed-answer input. It reports itself as never selected and
         * ignores selection changes. It consumes every touch that reaches it, so those touches are
         * not passed back to the parent.
         */
        class AttachmentLayout @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
        ) :
            LinearLayout(context, attrs, defStyle), ISelectorItemView,
            ImageAttachmentButton.OnDeleteAction {

            private val imageList: ViewGroup
            private val actionBarLayout: ViewGroup
            private val imageListBar: ViewGroup
            /**
             * The start margin given to each image, and to the main action button when the action
             * bar has more than one child.
             */
            private val margin = DensityUtils.dp2px(context, 10.67f)
            private var actionImageButton: ImageAttachmentButton? = null
            private var secondActionButton: ImageAttachmentButton? = null
            /**
             * Nullable because findViewById gives no guarantee; the methods that use it do nothing
             * when it is missing.
             */
            private val blankInput: SubjectInputTextView?

            init {
                val layout = LayoutInflater.from(context).inflate(
                    R.layout.layout_subject_question_item,
                    this, true
                )
                imageListBar = layout.findViewById(R.id.llImageListBarLayout)
                actionBarLayout = layout.findViewById<ViewGroup>(R.id.llActionBarLayout)
                imageList = layout.findViewById<ViewGroup>(R.id.llImageList)
                blankInput = layout.findViewById(R.id.subjectInputTextView)
                orientation = VERTICAL
                isClickable = false
                isEnabled = false
            }

            var reUploadListener: AttachmentReUploadListener? = null
            var deleteListener: AttachmentDelListener? = null
            var interceptor: IClickInterceptor? = null
            var drawBoardListener: IOpenDrawBoard? = null

            override fun isItemSelected(): Boolean {
                return false
            }

            override fun setItemSelected(selected: Boolean) {
            }

            override fun onTouchEvent(event: MotionEvent): Boolean {
                return true
            }

            fun addImage(imageView: ImageAttachmentButton) {
                imageList.addView(imageView)
                // The listeners are copied when the image is added. Before setListeners runs they
                // are null, and bindListeners fills them in later.
                imageView.reUploadListener = reUploadListener
                imageView.deleteListener = deleteListener
                imageView.interceptor = interceptor
                // The layout registers itself so the button can ask it to remove the button
                // through onDelete.
                imageView.onDeleteActionListener = this
                refreshImageMargins()
            }

            fun addActionButton(imageView: ImageAttachmentButton) {
                // The main action button is the one whose margin and visibility
                // refreshImageMargins manages.
                actionBarLayout.addView(imageView)
                actionImageButton = imageView
                actionImageButton?.interceptor = interceptor
                actionImageButton?.drawBoardRequestListener = drawBoardListener
                refreshImageMargins()
            }

            fun addSecondActionButton(imageView: ImageAttachmentButton) {
                // No margin refresh here, so this button's margin is never changed; only its
                // visibility follows the image count.
                actionBarLayout.addView(imageView)
                secondActionButton = imageView
                secondActionButton?.interceptor = interceptor
                secondActionButton?.drawBoardRequestListener = drawBoardListener
            }

            fun removeImageByTaskId(clientTaskId: String) {
                val button = findImageByTaskId(clientTaskId) as ImageAttachmentButton?
                if (button != null) {
                    onDelete(button)
                }
            }

            /**
             * Removes the view and refreshes the layout, so hidden action buttons reappear once
             * the count drops below five.
             */
            override fun onDelete(imageView: ImageAttachmentButton) {
                imageList.removeView(imageView)
                refreshImageMargins()
            }

            /**
             * Every image gets the start margin. Both action buttons are hidden at five or more
             * images and shown otherwise. For example, adding a fifth image hides them, and
             * deleting one shows them again.
             */
            private fun refreshImageMargins() {
                val size = imageList.childCount
                if (size >= 1) {
                    repeat(size) {
                        val childView = imageList.getChildAt(it)
                        val layoutParams =
                            childView.layoutParams as MarginLayoutParams
                        layoutParams.marginStart = margin
                        childView.layoutParams = layoutParams
                    }
                }
                if (actionImageButton != null) {
                    actionImageButton?.let {
                        val layoutParams =
                            it.layoutParams as MarginLayoutParams
                        layoutParams.marginStart = if (actionBarLayout.childCount > 1) {
                            margin
                        } else {
                            0
                        }
                        it.layoutParams = layoutParams
                        if (size >= 5) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                        }
                    }
                }
                if (secondActionButton != null) {
                    secondActionButton?.let {
                        if (size >= 5) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            }

            /**
             * Returns the first image whose clientTaskId matches, or null. A child that is not an
             * ImageAttachmentButton makes the cast throw, which is logged and results in null.
             */
            fun findImageByTaskId(clientTaskId: String): View? {
                try {
                    var targetView: View? = null
                    val size = imageList.childCount
                    if (size >= 1) {
                        // The labelled run lets return@the leave repeat at the first match,
                        // without returning from the function.
                        run the@{
                            repeat(size) {
                                val childView =
                                    (imageList.getChildAt(it) as ImageAttachmentButton)
                                if (childView.clientTaskId == clientTaskId) {
                                    targetView = childView
                                    return@the
                                }
                            }
                        }
                    }
                    return targetView

                } catch (e: java.lang.Exception) {
                    Logger.e("QuestionOptionsAdapterBuilder", e.message.toString())
                }
                return null

            }

            /**
             * Read live from the image list, so it includes images added or removed since the last
             * refresh.
             */
            val imageCount: Int
                get() {
                    return imageList.childCount
                }

            /**
             * Pushes the current listener fields to the images and action buttons that already
             * exist. Images do not get drawBoardListener here, because their click handler reads
             * it from the layout at click time.
             */
            fun bindListeners() {
                try {
                    val size = imageList.childCount
                    if (size >= 1) {
                        repeat(size) {
                            val childView =
                                (imageList.getChildAt(it) as ImageAttachmentButton).apply {
                                    reUploadListener = this@AttachmentLayout.reUploadListener
                                    deleteListener = this@AttachmentLayout.deleteListener
                                    interceptor = this@AttachmentLayout.interceptor
                                }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Logger.e("QuestionOptionsAdapterBuilder", e.message.toString())
                }
                actionImageButton?.interceptor = interceptor
                actionImageButton?.drawBoardRequestListener = drawBoardListener
                secondActionButton?.interceptor = interceptor
                secondActionButton?.drawBoardRequestListener = drawBoardListener
            }

            /**
             * Each id found is moved to the next position in list order; ids with no matching image
             * are skipped. Example: images [a, b, c] and list [c, a] give [c, a, b] after c moves
             * to 0 and a to 1.
             */
            fun reorderImages(newTaskIdList: List<String>) {
                try {
                    // With fewer than two images there is nothing to reorder.
                    if (imageList.childCount < 2) {
                        return
                    }
                    // 这里重新排序了
                    var position = 0
                    newTaskIdList.forEach { taskId ->
                        val childView = findImageByTaskId(taskId)
                        if (childView != null) {
                            imageList.removeView(childView)
                            imageList.addView(childView, position++)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Logger.e("QuestionOptionsAdapterBuilder", e.message.toString())
                }

            }

            /**
             * The click handler is installed even when blankListener is null, in which case a
             * click does nothing.
             */
            fun blankListener(blankListener: (() -> Unit)?) {
                blankInput?.clickListener = {
                    blankListener?.invoke()
                }
            }

            /**
             * Replaces any text already in the input; nothing changes when the input is missing.
             */
            fun setBlankAnswer(answer: String) {
                blankInput?.setText(answer)
            }
        }
    }
}
