/*
 * Base panel for answering a subjective question with image attachments. bind() stores the view
 * model and question, prepares the answer slots, fills imageList and asks the subclass to draw;
 * refreshImages() and updateQuestionView() are left to subclasses. Image tiles (ImageViewHolder)
 * and add buttons (AddImgViewHolder, via the shared listener) build a DrawBoardActivityVO from the
 * view model's image answers and open DrawBoardActivity or ImageEditActivity. bind() must run
 * before any holder or listener fires, because they read the lateinit fields it sets.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.Manifest
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ImageEditActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentDelListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.CameraAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.IOpenDrawBoard
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class SubjectPanelBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These three lateinit fields are assigned only in bind(); reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exerciseViewModel: AnswerExerciseBaseViewModel
    lateinit var questionId: String
    lateinit var currentQuestion: ExamQuestionVO
    var inputView: EditTextInputView? = null
    /**
     * Inflated once at construction with a null root, so this code does not attach it to the
     * panel.
     */
    var trueInputView: View =
        inflate(context, R.layout.fill_in_paper_subject_input, null)

    /**
     * Local copy of the question's images, refilled by bind() and reloadImages() and trimmed by
     * the delete listener; its size drives the five-image limit checks.
     */
    val imageList: MutableList<AudioUploadModel> = mutableListOf()

    val viewTypeBlank = 1
    val viewTypePicture = 2;
    val viewTypeImgNew = 3

    /**
     * Read only by isImageLimitReached(); AddImgViewHolder compares against its own literal 5, so
     * changing one value does not change the other.
     */
    private val maxImageCount = 5

    /**
     * Shared by both buttons in AddImgViewHolder, so one object serves the gallery-style and
     * camera entry points.
     */
    val listener = object : IOpenDrawBoard {
        override fun openDrawBoardFromImage() {
            // The subject property falls back to an empty string when currentId is null, so the
            // map never holds a null value.
            FridayUtil.trackEventWithProps(
                "pad_subjective_item_photo_write_click", mapOf(
                    FridayConstants.FridayEventProps.subject to (exerciseViewModel.currentId
                        ?: ""),
                    FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                    FridayConstants.FridayEventProps.questionId to questionId
                )
            )

            // Keeps only images with sourceType 0 or 1; camera attachments (sourceType 2) are left
            // out of the board. Example: source types [0, 2, 1] give two thumbs, while exitNum
            // stays 3.
            val allImages = exerciseViewModel.getImageAnswer(questionId, 1)
            val uploadImages: List<AudioUploadModel> =
                allImages
                    .filter { it.sourceType <= 1 }
            val size = uploadImages.size
            // The thumb count goes where the tile click passes the selected index, so two thumbs
            // pass 2, one past the last index.
            val activityVO = if (uploadImages.isNotEmpty()) {
                // Sorting by index keeps the board's thumbs in slot order, whatever order
                // getImageAnswer returns.
                val boardThumbVOS =
                    uploadImages
                        .sortedBy { it.index }
                        .map {
                            BoardThumbVO(
                                it.localPath,
                                it.mTaskId
                            )
                        }
                DrawBoardActivityVO(
                    boardThumbVOS,
                    exerciseViewModel.taskId,
                    questionId,
                    size,
                    exitNum = allImages.size
                )
            } else {
                // With no drawable images the fourth argument is left at the constructor's default
                // and only exitNum is set.
                val boardThumbVOS = emptyList<BoardThumbVO>()
                DrawBoardActivityVO(
                    boardThumbVOS,
                    exerciseViewModel.taskId,
                    questionId,
                    exitNum = allImages.size
                )
            }

            DrawBoardActivity.start(
                context,
                activityVO
            )
        }

        override fun openDrawBoardFromCamera() {
            FridayUtil.trackEventWithProps(
                "pad_subjective_item_take_photo_click", mapOf(
                    FridayConstants.FridayEventProps.subject to (exerciseViewModel.currentId
                        ?: ""),
                    FridayConstants.FridayEventProps.taskId to exerciseViewModel.taskId,
                    FridayConstants.FridayEventProps.questionId to questionId
                )
            )

            // The camera path always starts with no thumbs and no exitNum, and opens the image
            // editor rather than the draw board.
            val boardThumbVOS = emptyList<BoardThumbVO>()
            val boardActivityVO =
                DrawBoardActivityVO(
                    boardThumbVOS,
                    exerciseViewModel.taskId,
                    questionId
                )
            ImageEditActivity.start(
                context,
                boardActivityVO
            )
        }
        override fun openDrawBoardWithPath(clientTaskId: String) {
            // DO NOTHING

        }

    }

    abstract fun refreshImages()

    /**
     * Refreshes from the view model without calling initAnswerSlots or updateQuestionView, unlike
     * bind().
     */
    fun reloadImages() {
        imageList.clear()
        imageList.addAll(exerciseViewModel.getImageList(questionId))
        refreshImages()
    }

    /**
     * Fields are set first because initAnswerSlots and getImageList need questionId;
     * updateQuestionView runs last so the subclass sees the filled imageList.
     */
    fun bind(questionVO: ExamQuestionVO, viewModel: AnswerExerciseBaseViewModel) {
        exerciseViewModel = viewModel
        currentQuestion = questionVO
        questionId = currentQuestion.uuid
        viewModel.initAnswerSlots(questionId, 1)
        imageList.clear()
        imageList.addAll(exerciseViewModel.getImageList(questionId))
        updateQuestionView()
    }

    abstract fun updateQuestionView()

    abstract fun setTextInputView(inputView: EditTextInputView?)

    /**
     * True once five or more images are held.
     */
    fun isImageLimitReached(): Boolean = imageList.size >= maxImageCount

    /**
     * 创建附件按钮
     */
    fun createAddButton(parentView: LinearLayout): ImageAttachmentButton {
        return ImageAttachmentButton(context).apply {
            layoutParams = createButtonLayoutParams(parentView)
        }
    }

    /**
     * 创建相机按钮
     */
    fun createCameraButton(parentView: LinearLayout): ImageAttachmentButton {
        // The camera button is returned as ImageAttachmentButton; startAudioFadeOut runs before
        // the layout params are set.
        return CameraAttachmentButton(context).apply {
            startAudioFadeOut()
            layoutParams = createButtonLayoutParams(parentView)
        }
    }

    /**
     * 创建按钮布局参数
     */
    private fun createButtonLayoutParams(parentView: LinearLayout): LinearLayout.LayoutParams {
        val buttonWidth = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
        val buttonHeight = context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)

        // The 10dp left margin is added only when the parent already has children at the time
        // these params are built, so the first button sits flush and later ones are spaced.
        return LinearLayout.LayoutParams(buttonWidth, buttonHeight).apply {
            if (parentView.childCount > 0) {
                leftMargin = DensityUtils.dp2px(context, 10f)
            }
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageAttachmentButton =
            itemView.findViewById(R.id.imgQuestionPicture)

        fun buildImageLayout(audioUploadModel: AudioUploadModel) {
            try {
                // path is a nullable Boolean: it is null when localPath is null, so the == true
                // test picks localPath only when it is non-null and non-blank, otherwise
                // mFilePath.
                val path = audioUploadModel.localPath?.isNotBlank()
                imageView.setDisplayImage(if (path == true) {
                    audioUploadModel.localPath
                } else {
                    audioUploadModel.mFilePath
                })
                imageView.clientTaskId = audioUploadModel.mTaskId
                imageView.imageClickListener = View.OnClickListener {
                    // The click handler casts context to FragmentActivity, so the panel must be
                    // hosted in one; this runs outside the surrounding try.
                    RxPermissions(context as FragmentActivity)
                        .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .subscribe { hasPermission ->
                            if (hasPermission) {
                                // A second request asks for storage again plus camera;
                                // RxPermissions emits true only when every requested permission is
                                // granted, otherwise the same denial toast is shown.
                                RxPermissions(context as FragmentActivity)
                                    .request(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                    )
                                    .subscribe { hasPermission ->
                                        if (hasPermission) {
                                            // Answers are re-read at click time so the board
                                            // reflects the current upload state, not the state
                                            // when the tile was bound.
                                            val uploadImages =
                                                exerciseViewModel.getImageAnswer(questionId, 1)
                                            // A camera attachment (sourceType 2) is opened on its
                                            // own; any other tile opens all images with sourceType
                                            // 0 or 1.
                                            val lstUploadImages =
                                                if (2 == audioUploadModel.sourceType) {
                                                    listOf(audioUploadModel)
                                                } else {
                                                    uploadImages.filter { it.sourceType <= 1 }
                                                }

                                            if (lstUploadImages.isNotEmpty()) {
                                                // current ends as the clicked tile's position in the
                                                // sorted list, and stays 0 if its task id is not
                                                // found. Example: sorted [A, B, C] with B clicked
                                                // gives 1.
                                                var current = 0
                                                val boardThumbVOS = lstUploadImages
                                                    .sortedBy { it.index }
                                                    .mapIndexed { index, item ->
                                                        if (item.mTaskId == audioUploadModel.mTaskId) {
                                                            current = index
                                                        }
                                                        BoardThumbVO(
                                                            item.localPath,
                                                            item.mTaskId
                                                        )
                                                    }

                                                // exitNum counts every image answer, including ones
                                                // filtered out of the thumbs.
                                                val activityVO =
                                                    DrawBoardActivityVO(
                                                        boardThumbVOS,
                                                        exerciseViewModel.taskId,
                                                        questionId,
                                                        current,
                                                        exitNum = uploadImages.size
                                                    )
                                                // The same VO goes to the editor for camera
                                                // attachments and to the draw board otherwise.
                                                if (2 == audioUploadModel.sourceType) {
                                                    // 拍照附件需要重新编辑,不是进入画板。
                                                    ImageEditActivity.start(
                                                        context,
                                                        activityVO
                                                    )
                                                } else {
                                                    DrawBoardActivity.start(
                                                        context,
                                                        activityVO
                                                    )
                                                }
                                            }
                                        } else {
                                            Toast.makeText(
                                                context,
                                                R.string.image_permission_denied,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                            } else {
                                Toast.makeText(
                                    context,
                                    R.string.image_permission_denied,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
                // order minus one is passed as the question position, so order 3 reports position
                // 2.
                imageView.reUploadListener = object : AttachmentReUploadListener {
                    override fun onAttachmentReUpload(taskId: String) {
                        exerciseViewModel.onAnswerChanged(
                            currentQuestion.order - 1,
                            taskId
                        )
                    }
                }
                // The view model is told first, then every local entry with this task id is
                // removed and the subclass redraws.
                imageView.deleteListener = object : AttachmentDelListener {
                    override fun onAttachmentDelete(taskId: String) {
                        exerciseViewModel.getExtraCount(currentQuestion.order - 1, taskId)
                        imageList.removeAll { it.mTaskId == taskId }
                        refreshImages()
                    }
                }
                // Status 1 shows progress and switches to idle once process reaches 1 (0.4 keeps
                // the bar, 1.0 goes idle); 2 is idle; 3 is failed; any other value resets and then
                // shows failure.
                when (audioUploadModel.uploadStatus) {
                    1 -> {
                        imageView.onUploadProgress(
                            audioUploadModel.process,
                            true
                        )
                        if (audioUploadModel.process >= 1) {
                            imageView.showIdleState(true)
                        }
                    }

                    2 -> {
                        imageView.showIdleState(true)
                    }

                    3 -> {
                        imageView.showUploadFailed()
                    }

                    else -> {
                        imageView.resetToIdle()
                        imageView.showUploadFailed()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class AddImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val addNewLayout: View = itemView.findViewById(R.id.tvAddNewLayout)
        private val imageAttachmentBtn: ImageAttachmentButton =
            itemView.findViewById(R.id.imageAttachmentBtn)
        private val cameraAttachmentBtn: ImageAttachmentButton =
            itemView.findViewById(R.id.cameraAttachmentBtn)

        /**
         * The camera button is styled on every bind; below five images the add layout is shown and
         * both buttons get the shared listener, while at five the layout is hidden and no listener
         * is assigned.
         */
        fun bindButtons() {
            cameraAttachmentBtn.startAudioFadeOut()
            cameraAttachmentBtn.setTopIcon(R.drawable.selector_ic_open_camera_32)
            if (imageList.size >= 5) {
                addNewLayout.visibility = View.GONE
            } else {
                addNewLayout.visibility = View.VISIBLE
                imageAttachmentBtn.setTopIcon(R.drawable.ic_attachment_pic_32)
                imageAttachmentBtn.setTextViewContent(context.getString(R.string.upload_photo))

                imageAttachmentBtn.drawBoardRequestListener = listener
                cameraAttachmentBtn.drawBoardRequestListener = listener
            }

        }
    }

    /**
     * Created lazily on the first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A null entry is treated as a miss, so an id that findViewById cannot resolve is searched
        // again on every call.
        var res = viewCache!![id]
        if (res == null) {
            res = findViewById(id)
            viewCache!![id] = res
        }

        return res
    }
}
