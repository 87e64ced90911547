/*
 * Builds list adapters for the answer area of an exam question, and buildAdapter picks one by a
 * numeric question type. Type 5 gives a subjective adapter whose single AttachmentLayout holds
 * image, camera and audio buttons plus a text field. Type 4 gives a fill-in adapter with one row
 * per blank marker, type 3 builds lettered true/false options from a string array, and any other
 * type gives a plain choice adapter. Each adapter extends BaseSelectorAdapter: restoreAnswer
 * pushes saved or in-progress answer data back into views, and getAnswer turns a result into
 * answer text. The object-wide taskId, subjectName and questionId are shared by every adapter and
 * are read whenever an audio button is built.
 */
package com.renvivex.eclass.studentzone.ui.widget.selector

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachAudioRecordListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachmentDelListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.AudioAttachmentButton
import com.renvivex.eclass.studentzone.ui.widget.exercise.AudioUploadListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.CameraAttachmentButton
import com.renvivex.eclass.studentzone.ui.widget.exercise.IClickInterceptor
import com.renvivex.eclass.studentzone.ui.widget.exercise.IOpenDrawBoard
import com.renvivex.eclass.studentzone.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.ui.widget.exercise.QuestionSelectItemView
import com.renvivex.eclass.studentzone.ui.widget.task.paper.SubjectInputTextView
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 题目选项 AdapterBuilder
 */
object QuestionOptionsAdapterBuilder {

    /**
     * Log tag passed to Logger by the nested adapters and by the attachment layout.
     */
    const val TAG = "QuestionOptionsAdapterBuilder"

    /**
     * These three fields start empty and exist once per process, because they belong to an object.
     * Every adapter therefore sees whatever values buildAdapter wrote last.
     */
    var taskId = ""

    var subjectName = ""
    var questionId = ""

    /**
     * Common base for the three adapters. It holds the selection controller, the outward listener
     * and the positions still waiting to be restored; subclasses supply getAnswer and
     * restoreAnswer.
     */
    abstract class BaseSelectorAdapter : BaseAdapter() {

        /**
         * Assigning a controller sizes it at once with the current getCount, so the adapter's data
         * must already fix its row count when this is set. Assigning null only drops the
         * reference.
         */
        var controller: BaseSelectorController? = null
            set(value) {
                field = value
                value?.initSize(count)
            }

        /**
         * FillInBlankAdapter reports edits, re-uploads, camera and drawboard requests through this
         * listener, keyed by row position.
         */
        var resultChangedListener: IOperationActionListener? = null

        /**
         * Row positions to mark as selected the next time they are bound.
         * ChoiceAdapter.restoreAnswer fills the list, and each entry is used once and then
         * removed.
         */
        var initList = mutableListOf<Int>()

        // 已选中为true --> true
        // 已选中false --> true
        // 未选中为true -> false
        // 未选中为false -> false
        fun updateItemOnGetView(item: View, position: Int) {
            // Only ISelectorItemView rows are touched. A position waiting in initList is removed
            // first, so the restored selection applies only once; the controller is told only if
            // the row was not already selected. For example, restoreAnswer(["0","2"]) leaves
            // [0,2]; binding row 2 selects it and leaves [0], and later binds of row 2 follow the
            // controller.
            if (item is ISelectorItemView) {
                item.setId(position)
                if (initList.contains(position)) {
                    initList.remove(position)
                    if (!item.isItemSelected) {
                        item.isItemSelected = true
                        controller?.updateSelection(position, item)
                    }
                } else {
                    // With no controller attached this throws, so a controller must be set before
                    // rows bind, except for positions still waiting in initList.
                    if (controller?.selectedList?.contains(position) ?: throw NullPointerException()) {
                        if (!item.isItemSelected) {
                            item.isItemSelected = true
                            controller?.updateSelection(position, item)
                        }
                    } else {
                        // Clearing the flag matters for recycled views that were last bound to a
                        // selected row.
                        item.isItemSelected = false
                    }
                }
            }
        }

        /**
         * 根据结果生成答案文本
         */
        abstract fun getAnswer(result: Any): String

        /**
         * 把答案数据还原到 UI 中
         */
        abstract fun restoreAnswer(
                list: List<String>,
                index: Int = -1,
                progress: Float = 0f, // 上传进度
                localFile: String? = null,
                clientTaskId: String? = null,
                type: Int? = 0
        )

        /**
         * The default does nothing; only SubjectedAdapter overrides it, writing the text into its
         * input field.
         */
        open fun restoreBlankAnswer(answer: String) {
        }
    }

    /**
     * Only type 5 reads cacheAnswer, and types 3 and 4 ignore options. Types 3 and 4 also leave
     * the object-wide ids untouched.
     */
    fun buildAdapter(
            context: Context,
            type: Int,
            question: String,
            options: List<ExamDetail.ExamOption>,
            cacheAnswer: List<String>?,
            subjectName: String?,
            taskId: String?,
            questionId: String?
    ): BaseSelectorAdapter {
        return when (type) {
            // Subjective question: a null id argument keeps the previous object-wide value, so an
            // earlier question's ids can carry over.
            5 -> {
                QuestionOptionsAdapterBuilder.subjectName = subjectName ?: QuestionOptionsAdapterBuilder.subjectName
                QuestionOptionsAdapterBuilder.taskId = taskId ?: QuestionOptionsAdapterBuilder.taskId
                QuestionOptionsAdapterBuilder.questionId = questionId ?: QuestionOptionsAdapterBuilder.questionId
                SubjectedAdapter(context, options, cacheAnswer)
            }
            4 -> {
                // The Int that StringUtils.search returns for the literal ${blank} marker in the
                // question text becomes the number of fill-in rows.
                FillInBlankAdapter(context, StringUtils.search(question, "\${blank}"))
            }
            3 -> {
                val optionList = ArrayList<ExamDetail.ExamOption>()
                // The true/false labels come from a resource array, not from the options argument.
                val optionArray = context.resources.getStringArray(R.array.true_or_false_options)
                optionArray.indices.forEach { index ->
                    val examOption = ExamDetail.ExamOption()
                    // Letters follow array order from code 65, which is 'A': index 0 becomes "A"
                    // and index 1 becomes "B".
                    examOption.option = ((index + 65).toChar()).toString()
                    examOption.body = optionArray[index]
                    optionList.add(examOption)
                }
                ChoiceAdapter(context, optionList)
            }
            else -> {
                // The plain choice and subjective paths write these object-wide fields, and a null
                // argument keeps the previous value. The fields outlive one question, and
                // buildAudioAttachmentView reads them later for every subjective adapter.
                QuestionOptionsAdapterBuilder.subjectName = subjectName ?: QuestionOptionsAdapterBuilder.subjectName
                QuestionOptionsAdapterBuilder.taskId = taskId ?: QuestionOptionsAdapterBuilder.taskId
                QuestionOptionsAdapterBuilder.questionId = questionId ?: QuestionOptionsAdapterBuilder.questionId
                ChoiceAdapter(context, options)
            }
        }
    }

    /**
     * One QuestionSelectItemView per option, with selection state held by the controller through
     * updateItemOnGetView.
     */
    class ChoiceAdapter(
            private val context: Context,
            private val options: List<ExamDetail.ExamOption>
    ) : BaseSelectorAdapter() {

        override fun restoreAnswer(
                list: List<String>,
                index: Int,
                progress: Float,
                localFile: String?,
                clientTaskId: String?,
                type: Int?
        ) {
            // Each string must be a decimal row index; a non-numeric entry makes toInt throw.
            // Pending positions from an earlier restore are dropped first, and the other
            // parameters are ignored.
            initList.clear()
            list.forEach {
                initList.add(it.toInt())
            }
        }

        override fun getAnswer(result: Any): String {
            // The result must be a List of Numbers holding row indexes. The matching option
            // letters are joined in list order, so [0, 2] over options A, B, C, D gives "AC"; an
            // index outside options throws.
            val sb = StringBuilder()
            ((result as List<Number>).forEach { index ->
                sb.append(options[index.toInt()].option)
            })
            return sb.toString()
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            // The row position itself serves as the item, matching getItemId.
            return position
        }

        override fun getCount(): Int {
            return options.size
        }

        /**
         * A recycled convertView is cast directly, so this adapter must only be handed back views
         * that it created.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: QuestionSelectItemView = if (convertView == null) {
                QuestionSelectItemView(context)
            } else {
                convertView as QuestionSelectItemView
            }
            // A missing option letter throws here instead of binding an unlabeled row.
            val id = options[position].option ?: throw NullPointerException()
            view.setId(id)
            view.setText(StringUtils.getFormatStr(options[position].body ?: ""))
            // Selection is synced last, so a recycled view takes this row's state rather than the
            // state of the row it last showed.
            updateItemOnGetView(view, position)
            return view
        }
    }

    /**
     * 主观题结果布局
     */
    class SubjectedAdapter(
            private val context: Context,
            private val options: List<ExamDetail.ExamOption>,
            cacheAnswer: List<String>?
    ) : BaseSelectorAdapter() {

        /**
         * getAnswer returns this value, whatever result it is given.
         */
        private var currentStatus = ""

        /**
         * The image and camera buttons exist only when an option "1" is present.
         * audioAttachmentButton exists only after buildAudioAttachmentView runs; otherwise every
         * audio call below is skipped through ?.
         */
        private var imageAddButton: ImageAttachmentButton? = null
        private var cameraAddButton: ImageAttachmentButton? = null
        private var audioAttachmentButton: AudioAttachmentButton? = null

        /**
         * A single layout, built when the adapter is constructed, is returned for every position.
         */
        private val layout = AttachmentLayout(context)

        private val gson = GsonBuilder().create()

        /**
         * Brace-wrapped answers are parsed as AudioUploadModel: type 1 goes to images, type 2 to
         * audio, and other types are dropped. Any other string becomes the blank text, so the last
         * such string wins. A parse error is reported to CrashReport and that answer is skipped.
         */
        init {
            val imageModels = ArrayList<AudioUploadModel>()
            val audioAnswers = ArrayList<String>()
            cacheAnswer?.forEach { answer ->
                try {
                    val trimmed = answer.trim()
                    if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
                        val model = gson.fromJson(trimmed, AudioUploadModel::class.java)
                        if (model.type == 1) {
                            imageModels.add(model)
                        } else if (model.type == 2) {
                            audioAnswers.add(trimmed)
                        }
                    } else {
                        layout.setBlankAnswer(trimmed)
                    }
                } catch (e: Exception) {
                    CrashReport.postCatchedException(Exception("主观题解析答案出错：$answer"))
                }
            }
            // The options list decides which controls appear: option "1" builds the image area and
            // "2" the audio button. Other option codes add nothing.
            for (option in options) {
                when (option.option) {
                    "1" -> {
                        // Sorting by the saved index restores image order. Status 2 shows success,
                        // 1 restarts the upload from the local path, and any other value shows
                        // failure.
                        imageModels.sortBy { it.index }
                        for (model in imageModels) {
                            val localPath = model.localPath
                            val imageButton = buildImageAttachmentView(localPath)
                            when (model.uploadStatus) {
                                2 -> {
                                    imageButton.onUploadSuccess(true)
                                }
                                1 -> {
                                    imageButton.startUpload(localPath)
                                }
                                else -> {
                                    imageButton.onUploadFailed()
                                }
                            }
                            // The task id is the key that findImgViewByTaskId, deleteImage and
                            // sortImageLayout use later. The click handler reads it at click time,
                            // so setting it after building still works.
                            imageButton.clientTaskId = model.mTaskId
                            layout.addImgButton(imageButton)
                        }
                        // Camera first and then add-image. addNewActionImgButton runs
                        // flashImageLayout while actionLayout holds both, which gives the add
                        // button a start margin and hides both buttons if five images are already
                        // restored.
                        cameraAddButton = buildCameraImageBtnView()
                        layout.addCameraActionImgButton(cameraAddButton!!)
                        imageAddButton = buildAddImageBtnView()
                        layout.addNewActionImgButton(imageAddButton!!)
                    }
                    "2" -> {
                        if (audioAnswers.isNotEmpty()) {
                            // Only the last cached audio answer is used; with none, the option
                            // body is passed, which may be a marker string or JSON. Inserting at
                            // index 2 needs at least two existing children in the layout, or
                            // addView throws.
                            layout.addView(buildAudioAttachmentView(audioAnswers.last()), 2)
                        } else {
                            layout.addView(buildAudioAttachmentView(option.body), 2)
                        }
                    }
                }
            }
        }

        /**
         * Goes through the same removal path as a user delete, so margins and action-button
         * visibility refresh. An unknown id does nothing.
         */
        fun deleteImage(clientTaskId: String) {
            layout.deleteExistImage(clientTaskId)
        }

        @Synchronized
        override fun restoreBlankAnswer(answer: String) {
            layout.setBlankAnswer(answer)
        }

        @Synchronized
        override fun restoreAnswer(
                list: List<String>,
                index: Int,
                progress: Float,
                localFile: String?,
                clientTaskId: String?,
                type: Int?
        ) {
            // Only list[0] is used. An empty list, a missing clientTaskId or a null type skips the
            // update.
            if (list.isEmpty()) {
                return
            }
            if (clientTaskId.isNullOrEmpty() || type == null) {
                return
            }
            // Type 1 means an image; any other type takes the audio branch.
            if (type == 1) {
                val strGson = list[0]
                if (strGson.isEmpty()) {
                    return
                }
                // An unknown task id creates a new button only while fewer than 5 images exist,
                // which is the same limit at which flashImageLayout hides the add buttons.
                // Malformed JSON here is not caught and reaches the caller.
                var currImageView = (layout.findImgViewByTaskId(clientTaskId) as ImageAttachmentButton?)
                val currentCount = layout.getImageCount()
                val model = gson.fromJson(strGson, AudioUploadModel::class.java)
                if (currImageView == null && currentCount < 5 && strGson.isNotEmpty()) {
                    // 创建新的图片附件
                    val imagesView = buildImageAttachmentView(model.localPath)
                    imagesView.clientTaskId = clientTaskId
                    layout.addImgButton(imagesView)
                    currImageView = imagesView
                }
                currImageView?.let { view ->
                    when (model.uploadStatus) {
                        2 -> {
                            view.onUploadSuccess(true)
                        }
                        3 -> {
                            view.onUploadFailed()
                        }
                        1 -> {
                            view.onUploadProgress(progress)
                        }
                        0 -> {
                            if (model.localPath.isNotEmpty()) {
                                view.startUpload(model.localPath)
                            }
                        }
                        else -> {
                        }
                    }
                }
            } else {
                // Every audio update goes to the one current audio button, whatever clientTaskId
                // it carries. A parse error is logged and ignored.
                val fridayStr = list[0]
                if (fridayStr.isNullOrEmpty()) {
                    return
                }
                try {
                    val model = gson.fromJson(fridayStr, AudioUploadModel::class.java)
                    // Status 2 sets the file path with flag true, then calls
                    // setUploadSuccess(false) and the success animation. 1 and 3 switch to
                    // uploading and failed, and any other value resets the button and sets the
                    // path with flag false.
                    when (model.uploadStatus) {
                        2 -> {
                            audioAttachmentButton?.setLocalAudioPath(model.mFilePath, model.mDuration, true)
                            audioAttachmentButton?.setUploadSuccess(false)
                            audioAttachmentButton?.startSuccessAnim()
                        }
                        1 -> {
                            audioAttachmentButton?.startUpload()
                        }
                        3 -> {
                            audioAttachmentButton?.onUploadFailed()
                        }
                        else -> {
                            audioAttachmentButton?.reset()
                            audioAttachmentButton?.setLocalAudioPath(model.mFilePath, model.mDuration, false)
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message.toString())
                }
            }
        }

        /**
         * 初始化附件相关动作监听器
         */
        fun initListeners(
                imageReUploadListener: AttachmentReUploadListener,
                imageDeleteListener: AttachmentDelListener,
                audioUploadListener: AudioUploadListener,
                audioDeleteListener: AttachmentDelListener,
                audioRecordListener: AttachAudioRecordListener?,
                interceptor: IClickInterceptor?,
                drawBoardListener: IOpenDrawBoard? = null,
                subjectBlankListener: (() -> Unit)? = null
        ) {
            // The listeners are stored on the layout first, and then reInjectListener pushes them
            // onto buttons built in init, which were created while these fields were still null.
            // Images added later pick them up in addImgButton. The audio listeners reach only the
            // current audio button, and a null subjectBlankListener still installs a click handler
            // that does nothing.
            layout.deleteListener = imageDeleteListener
            layout.reUploadListener = imageReUploadListener
            layout.interceptor = interceptor
            layout.drawBoardListener = drawBoardListener
            layout.reInjectListener()
            audioAttachmentButton?.setUploadListener(audioUploadListener)
            audioAttachmentButton?.setDeleteListener(audioDeleteListener)
            audioAttachmentButton?.setRecordFinishListener(audioRecordListener)
            layout.blankListener(subjectBlankListener)
        }

        override fun getAnswer(result: Any): String {
            return currentStatus
        }

        /**
         * convertView and position are ignored; every row is the same layout.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return layout
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getCount(): Int {
            // Rounds half up: 1 option gives 1 row, 2 give 1 and 3 give 2. Every row is the same
            // layout.
            return (options.size + 1) / 2
        }

        /**
         * A non-empty path is displayed and marked uploaded at once; callers then override the
         * status. The click handler reads layout.drawBoardListener when clicked, so a listener set
         * later by initListeners still applies.
         */
        private fun buildImageAttachmentView(path: String?): ImageAttachmentButton {
            val imageAttachmentView = ImageAttachmentButton(context)
            imageAttachmentView.layoutParams = buildLayoutParams()
            imageAttachmentView.hideAddView()
            if (!path.isNullOrEmpty()) {
                imageAttachmentView.setDisplayImage(path)
                imageAttachmentView.onUploadSuccess(true)
            } else {
                imageAttachmentView.showPicture(path)
            }
            imageAttachmentView.setImageClickListener(View.OnClickListener {
                val openDrawCallback = layout.drawBoardListener
                openDrawCallback?.editImgRequest(imageAttachmentView.clientTaskId)
            })
            return imageAttachmentView
        }

        /**
         * hideAddView is not called, so this button keeps its add appearance and acts as the
         * add-image action.
         */
        private fun buildAddImageBtnView(): ImageAttachmentButton {
            val imageAttachmentView = ImageAttachmentButton(context)
            imageAttachmentView.layoutParams = buildLayoutParams()
            return imageAttachmentView
        }

        /**
         * inflateCamera runs before the layout params are assigned.
         */
        private fun buildCameraImageBtnView(): ImageAttachmentButton {
            val cameraAttachmentView = CameraAttachmentButton(context)
            cameraAttachmentView.inflateCamera()
            cameraAttachmentView.layoutParams = buildLayoutParams()
            return cameraAttachmentView
        }

        /**
         * Each call replaces audioAttachmentButton, so restoreAnswer and initListeners reach only
         * the most recently built audio button.
         */
        private fun buildAudioAttachmentView(path: String?): View {
            Logger.i(TAG, "buildAudioAttachmentView: $path")
            audioAttachmentButton = AudioAttachmentButton(context)
            // This reads the object-level fields, which buildAdapter sets for this adapter's own
            // question just before building it.
            audioAttachmentButton?.setFridayParams(subjectName, taskId, questionId)
            audioAttachmentButton?.layoutParams = buildLayoutParams()
            // "loading" and "failed" are literal markers. Any other non-empty text is parsed as
            // JSON; parsing is not guarded here, so a malformed option body throws out of the
            // constructor.
            when (path) {
                "loading" -> {
                    audioAttachmentButton?.startUpload()
                }
                "failed" -> {
                    audioAttachmentButton?.onUploadFailed()
                }
                else -> {
                    if (!path.isNullOrEmpty()) {
                        val model = gson.fromJson(path, AudioUploadModel::class.java)
                        audioAttachmentButton?.setClientTaskId(model.mTaskId)
                        // The file path is preferred and the local path is the fallback. Status 2
                        // then sets the file path again with flag true, 0 is shown the same as 3
                        // as failed, 1 adds the uploading animation, and other values keep the
                        // state set just above.
                        val audioPath = if (model.mFilePath.isNotEmpty()) {
                            model.mFilePath
                        } else {
                            model.localPath
                        }
                        audioAttachmentButton?.setLocalAudioPath(audioPath, model.mDuration, false)
                        when (model.uploadStatus) {
                            2 -> {
                                audioAttachmentButton?.setLocalAudioPath(model.mFilePath, model.mDuration, true)
                                audioAttachmentButton?.onUploadSuccess(true)
                            }
                            3 -> {
                                audioAttachmentButton?.onUploadFailed()
                            }
                            1 -> {
                                audioAttachmentButton?.startUpload()
                                audioAttachmentButton?.startUploadingAnim()
                            }
                            0 -> {
                                audioAttachmentButton?.onUploadFailed()
                            }
                        }
                    }
                }
            }
            return audioAttachmentButton!!
        }

        /**
         * Width and height come from dimension resources. The top margin depends on the
         * AttachmentLayout's own child count when the params are built, not on the container the
         * button is added to.
         */
        private fun buildLayoutParams(): LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                        context.resources.getDimensionPixelSize(R.dimen.attachment_button_width),
                        context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)
                ).apply {
                    if (layout.childCount > 0) {
                        topMargin = context.resources.getDimensionPixelSize(R.dimen.attachment_button_margin)
                    }
                }

        /**
         * Locked like the restore methods, so reordering does not interleave with restoreAnswer on
         * the same adapter.
         */
        @Synchronized
        fun sortImageLayout(newTaskIdList: List<String>) {
            layout.sortImageBtnView(newTaskIdList)
        }

        /**
         * 用于记录当前附件 Layout 中的状态的类．
         */
        class AttachmentLayout @JvmOverloads constructor(
                context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0
        ) : LinearLayout(context, attrs, defStyleAttr), ISelectorItemView, ImageAttachmentButton.OnDeleteAction {

            /**
             * 10.67 dp converted to pixels. It becomes the start margin of every image and of the
             * add button whenever actionLayout holds more than one child.
             */
            private val marginLeft = DensityUtils.dip2px(context, 10.67f)

            private lateinit var imageActionBarLayout: ViewGroup
            private lateinit var actionLayout: ViewGroup
            private lateinit var imageListLayout: ViewGroup
            private var subjectInputTextView: SubjectInputTextView? = null

            /**
             * Listeners are copied to buttons when each is added and again by reInjectListener.
             * Changing a field alone does not update buttons already added.
             */
            var reUploadListener: AttachmentReUploadListener? = null
            var deleteListener: AttachmentDelListener? = null
            private var imageNewActionView: ImageAttachmentButton? = null
            private var cameraActionView: ImageAttachmentButton? = null
            var interceptor: IClickInterceptor? = null
            var drawBoardListener: IOpenDrawBoard? = null

            init {
                // Inflating with attachToRoot true makes rootView this layout, so the lookups find
                // the inflated children under it.
                val rootView = LayoutInflater.from(context).inflate(R.layout.layout_subject_question_item, this, true)
                imageActionBarLayout = rootView.findViewById(R.id.llImageListBarLayout)
                actionLayout = rootView.findViewById(R.id.llActionBarLayout)
                imageListLayout = rootView.findViewById(R.id.llImageList)
                subjectInputTextView = rootView.findViewById(R.id.subjectInputTextView)
                orientation = VERTICAL
                // Together with onTouchEvent returning true, this keeps the layout itself from
                // acting as a clickable list row.
                isClickable = false
                isEnabled = false
            }

            /**
             * 添加图片附件按钮
             */
            fun addImgButton(imageView: ImageAttachmentButton) {
                // 将child添加到图片区域
                imageListLayout.addView(imageView)
                // Listener fields are copied at add time. setOnDeleteActionListener(this) routes
                // the button's own delete to onImageBtnDelete.
                imageView.setReUploadListener(reUploadListener)
                imageView.setDeleteListener(deleteListener)
                imageView.setInterceptor(interceptor)
                imageView.setOnDeleteActionListener(this)
                flashImageLayout()
            }

            /**
             * 添加添加图片按钮
             */
            fun addNewActionImgButton(imageView: ImageAttachmentButton) {
                // The add button gets the interceptor and the drawboard listener but no delete or
                // re-upload listener.
                actionLayout.addView(imageView)
                this.imageNewActionView = imageView
                imageNewActionView?.setInterceptor(interceptor)
                imageNewActionView?.setDrawBoardRequestListener(drawBoardListener)
                flashImageLayout()
            }

            fun addCameraActionImgButton(imageView: ImageAttachmentButton) {
                // flashImageLayout is not called here, so the camera button's visibility updates
                // on the next add or delete.
                actionLayout.addView(imageView)
                this.cameraActionView = imageView
                cameraActionView?.setInterceptor(interceptor)
                cameraActionView?.setDrawBoardRequestListener(drawBoardListener)
            }

            /**
             * 删除已存在的图片
             */
            fun deleteExistImage(clientTaskId: String) {
                val existImgView = (findImgViewByTaskId(clientTaskId) as ImageAttachmentButton?)
                if (existImgView != null) {
                    onImageBtnDelete(existImgView)
                }
            }

            /**
             * 用于响应图片区 view 的关闭动作
             */
            override fun onImageBtnDelete(imageView: ImageAttachmentButton) {
                // The margins and visibility refresh afterwards, so dropping from 5 images to 4
                // shows the add and camera buttons again.
                imageListLayout.removeView(imageView)
                flashImageLayout()
            }

            /**
             * 用于重排图片 layout 中的边距
             */
            private fun flashImageLayout() {
                // With 5 or more images both action buttons are GONE, and below 5 they are
                // VISIBLE. The add button's start margin is 0 when it is the only action child.
                val childCount = imageListLayout.childCount
                for (i in 0 until childCount) {
                    val imagesView = imageListLayout.getChildAt(i)
                    val params = imagesView.layoutParams as MarginLayoutParams
                    params.marginStart = marginLeft
                    imagesView.layoutParams = params
                }
                imageNewActionView?.let {
                    (it.layoutParams as MarginLayoutParams).apply {
                        val count = actionLayout.childCount
                        marginStart = if (count > 1) marginLeft else 0
                        it.layoutParams = this@apply
                    }
                    if (childCount >= 5) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                    }
                }
                cameraActionView?.let {
                    if (childCount >= 5) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                    }
                }
            }

            /**
             * The first child whose clientTaskId matches wins. A child that is not an
             * ImageAttachmentButton fails the cast, and the exception is logged and null is
             * returned, which ends the search.
             */
            fun findImgViewByTaskId(clientTaskId: String): View? {
                try {
                    val childCount = imageListLayout.childCount
                    for (i in 0 until childCount) {
                        val child = imageListLayout.getChildAt(i) as ImageAttachmentButton
                        if (child.clientTaskId == clientTaskId) {
                            return child
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message.toString())
                }
                return null
            }

            /**
             * Counts only the image area; the action buttons are not included.
             */
            fun getImageCount(): Int {
                return imageListLayout.childCount
            }

            /**
             * 重新绑定图片附件上的回调
             */
            fun reInjectListener() {
                // Rebinds callbacks on every image already present, using the current field
                // values. A cast failure stops the loop, and the action buttons are still
                // refreshed afterwards.
                try {
                    val childCount = imageListLayout.childCount
                    for (i in 0 until childCount) {
                        val child = imageListLayout.getChildAt(i) as ImageAttachmentButton
                        child.setReUploadListener(reUploadListener)
                        child.setDeleteListener(deleteListener)
                        child.setInterceptor(interceptor)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message.toString())
                }
                // 刷新拍照和画板ImageButton的回调
                imageNewActionView?.setInterceptor(interceptor)
                imageNewActionView?.setDrawBoardRequestListener(drawBoardListener)
                cameraActionView?.setInterceptor(interceptor)
                cameraActionView?.setDrawBoardRequestListener(drawBoardListener)
            }

            /**
             * 重排 layout 中的图片顺序
             */
            fun sortImageBtnView(newTaskIdList: List<String>) {
                // With children [a, b, c] and list [c, a], c moves to index 0, giving [c, a, b],
                // and then a moves to index 1, leaving [c, a, b].
                try {
                    if (imageListLayout.childCount < 2) {
                        return
                    }
                    // Listed ids found are moved one by one to the next position in list order. Ids
                    // with no view are skipped, so children that are not listed drift toward the end.
                    var position = 0
                    newTaskIdList.forEach { taskId ->
                        val childImgView = findImgViewByTaskId(taskId)
                        if (childImgView != null) {
                            imageListLayout.removeView(childImgView)
                            imageListLayout.addView(childImgView, position++)
                        }
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, e.message.toString())
                }
            }

            fun blankListener(function: (() -> Unit)?) {
                // The handler is always installed; it calls function only when one was supplied.
                subjectInputTextView?.setClickListener {
                    function?.invoke()
                }
            }

            fun setBlankAnswer(answer: String) {
                // This is the same text target that cached plain-text answers are written to
                // during construction.
                subjectInputTextView?.setText(answer)
            }

            override fun onTouchEvent(event: MotionEvent?): Boolean {
                // Consumes every touch that reaches the layout itself; children still receive
                // touches before this runs.
                return true
            }

            /**
             * The layout has no selection state: setting does nothing and reading always reports
             * unselected.
             */
            override fun setItemSelected(selected: Boolean) {
            }

            override fun isItemSelected(): Boolean {
                return false
            }
        }
    }

    /**
     * 题目操作回调
     */
    interface IOperationActionListener {
        /**
         * In this code only FillInBlankAdapter invokes these callbacks, passing the row position
         * from getView.
         */
        fun openDrawboard(position: Int)
        fun openCamera(position: Int)
        fun onReUpload(position: Int, taskId: String)
        fun onEdit(position: Int, taskId: String)
        fun onResultChanged(position: Int, result: String)
    }

    /**
     * 填空题 Adapter
     */
    class FillInBlankAdapter(private val context: Context, private val count: Int) : BaseSelectorAdapter() {

        /**
         * Every view this adapter created, including ones later recycled. findViewByTaskId
         * searches it by tag.
         */
        private val blankViews = ArrayList<FillInBlankView>()

        /**
         * The row that last asked for the camera, the drawboard or an edit. The next image update
         * with no matching view is applied to it, and then it is cleared.
         */
        private var requestImageView: FillInBlankView? = null
        /**
         * openCamera and openDrawboard set this value, and it is copied into sourceType of the
         * next image that lands on requestImageView.
         */
        private var operationType = 1 // 1 为画板，2为拍照

        /**
         * Read only when a new row view is created, so changing it later does not affect existing
         * views.
         */
        var supportImage = true

        /**
         * Content string for each row. Restores and onResultChanged write it, and getView applies
         * it only when an entry exists for that row.
         */
        private var list: MutableList<String> = mutableListOf()
        private val gson = GsonBuilder().create()
        /**
         * Makes sure notifyDataSetChanged runs only on the first full restore.
         */
        private var init = false

        override fun restoreAnswer(
                list: List<String>,
                index: Int,
                progress: Float,
                localFile: String?,
                clientTaskId: String?,
                type: Int?
        ) {
            // All work runs later on the main dispatcher, so the call returns before any view or
            // list is updated.
            GlobalScope.launch(Dispatchers.Main) {
                // A single entry with index >= 0 is an image update in JSON form; anything else
                // replaces every row's content, for example ["a", "b"] sets two rows.
                if (list.size == 1 && index >= 0) {
                    // 图片
                    try {
                        val imageModel = gson.fromJson(list[0], AudioUploadModel::class.java)
                        val imageView = if (clientTaskId == null) {
                            null
                        } else {
                            findViewByTaskId(clientTaskId)
                        }
                        // If no view carries clientTaskId's tag but a row requested an image, the
                        // model is stamped with operationType, applied to that row and reported,
                        // and the request is cleared. Otherwise the found view, if any, is
                        // updated.
                        if (imageView == null && requestImageView != null) {
                            imageModel.sourceType = operationType
                            updateImageData(requestImageView, imageModel)
                            resultChangedListener?.onResultChanged(requestImageView!!.index, gson.toJson(imageModel))
                            requestImageView = null
                        } else {
                            updateImageData(imageView, imageModel)
                        }
                    } catch (e: Exception) {
                        // A parse or update failure falls back to treating the list as full row
                        // content, without notifying the list view.
                        this@FillInBlankAdapter.list.clear()
                        this@FillInBlankAdapter.list.addAll(list)
                    }
                } else {
                    this@FillInBlankAdapter.list.clear()
                    this@FillInBlankAdapter.list.addAll(list)
                    if (!init) {
                        notifyDataSetChanged()
                        init = true
                    }
                }
            }
        }

        /**
         * Inside apply, index is the view's own row index. The row's earlier sourceType is kept if
         * that row holds parseable JSON, and then list[index] must already exist or the write
         * throws to the caller's catch.
         */
        private fun updateImageData(imageView: FillInBlankView?, newModel: AudioUploadModel) {
            imageView?.apply {
                try {
                    newModel.sourceType = gson.fromJson(list[index], AudioUploadModel::class.java).sourceType
                } catch (e: Exception) {
                }
                val newStr = gson.toJson(newModel)
                list[index] = newStr
                setContent(newStr)
            }
        }

        private fun findViewByTaskId(taskId: String): FillInBlankView? {
            // The first created view whose tag equals taskId is returned.
            blankViews.forEach {
                if (it.tag == taskId) {
                    return it
                }
            }
            return null
        }

        override fun getAnswer(result: Any): String {
            // The result must be a List of Strings. Any non-empty entry gives the finish_fill_in
            // string, so ["", "x"] counts as answered and all-empty gives "".
            val hasInput = (result as List<String>).any { it.isNotEmpty() }
            return if (hasInput) {
                context.resources.getString(R.string.finish_fill_in)
            } else {
                ""
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getCount(): Int {
            return count
        }

        /**
         * New views are recorded in blankViews and take the current supportImage. The hint and
         * question id are 1-based, so row 0 shows 1.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val fillInView: FillInBlankView = if (convertView == null) {
                FillInBlankView(context).also {
                    blankViews.add(it)
                    it.setSupportImage(supportImage)
                }
            } else {
                convertView as FillInBlankView
            }
            fillInView.setHint(context.getString(R.string.fill_in_blank_hint, position + 1))
            fillInView.setQuestionId(position + 1)
            val item = fillInView
            // The listener is replaced on every bind, so a recycled view reports its current
            // position, and item is the view that becomes requestImageView.
            fillInView.setOperationListener(object : FillInBlankView.IOperationListener {

                override fun onReUpload(taskId: String) {
                    resultChangedListener?.onReUpload(position, taskId)
                }

                override fun onEdit(taskId: String) {
                    requestImageView = item
                    resultChangedListener?.onEdit(position, taskId)
                }

                override fun openCamera() {
                    operationType = 2
                    requestImageView = item
                    resultChangedListener?.openCamera(position)
                }

                override fun openDrawboard() {
                    operationType = 1
                    requestImageView = item
                    resultChangedListener?.openDrawboard(position)
                }

                override fun onResultChanged(result: String) {
                    // list must already hold this row, for example after a full restore, or the
                    // write throws.
                    list[position] = result
                    resultChangedListener?.onResultChanged(position, result)
                }
            })
            // A row with no stored content keeps whatever the view already shows, which matters
            // for recycled views.
            if (list.size > position) {
                fillInView.setContent(list[position])
            }
            return fillInView
        }
    }
}
