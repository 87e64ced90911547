/*
 * Keeps a local copy of one question's image attachments from the answer view model and supplies
 * the shared pieces that concrete answer panels build on. setData must run before anything else.
 * It stores the view model, the question and its id, prepares a default answer, copies the image
 * list and then calls the subclass's inflateLayout. ImageViewHolder binds one attachment and sends
 * delete and re-upload back to the view model. AddImgViewHolder shows the add buttons while the
 * list is under its cap. The shared listener turns add and camera presses into an analytics event
 * and a launch of the draw-board or image-edit screen.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.Manifest
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.friday.FridayConstants.FridayEventProps
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity
import com.renvivex.eclass.studentzone.ui.activity.ImageEditActivity
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachmentDelListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.ui.widget.exercise.CameraAttachmentButton
import com.renvivex.eclass.studentzone.ui.widget.exercise.IOpenDrawBoard
import com.renvivex.eclass.studentzone.ui.widget.exercise.ImageAttachmentButton
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class SubjectPanelBaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Integer view-type tags exposed to subclasses; nothing in this class reads them.
     */
    val viewTypeBlank = 1
    val viewTypePicture = 2
    val viewTypeImgNew = 3
    /**
     * Cap used only by isImageListMax; AddImgViewHolder compares against a literal 5 instead, so
     * the two limits are independent.
     */
    private val maxImageList = 5

    /**
     * Stays null unless a subclass assigns it; nothing in this class sets it.
     */
    var inputView: EditTextInputView? = null
    /**
     * Inflated in init with a null root, so it is not attached to any parent by the code here.
     */
    var trueInputView: View
    /**
     * Local snapshot of the view model's images for this question. setData and reSetImageList
     * refill it, and the delete listener removes entries from it directly.
     */
    val imageList = mutableListOf<AudioUploadModel>()

    /**
     * These three lateinit properties are set only by setData. Binding a view holder or firing a
     * listener callback before that throws UninitializedPropertyAccessException.
     */
    lateinit var currentQuestion: ExamQuestionVO
    lateinit var exerciseViewModel: AnswerExerciseBaseViewModel
    lateinit var questionId:String


    init {
        trueInputView = View.inflate(context, R.layout.fill_in_paper_subject_input, null)
    }

    /**
     * The view model and questionId are assigned before the calls that read them. inflateLayout
     * runs last, so the subclass sees the filled imageList.
     */
    fun setData(questionVO: ExamQuestionVO, viewModel: AnswerExerciseBaseViewModel) {
        exerciseViewModel = viewModel
        currentQuestion = questionVO
        questionId = currentQuestion.uuid
        exerciseViewModel.initDefaultAnswerIfNeeded(questionId, 1)
        imageList.clear()
        imageList.addAll(exerciseViewModel.getImageList(questionId))
        inflateLayout()
    }

    /**
     * Re-reads images from the view model and asks the subclass to redraw; it needs setData to
     * have run first.
     */
    fun reSetImageList(){
        imageList.clear()
        imageList.addAll(exerciseViewModel.getImageList(questionId))
        notifyDataUpdate()
    }

    abstract fun notifyDataUpdate()

    /**
     * With a cap of 5, four images give false and five or more give true.
     */
    fun isImageListMax():Boolean{
        return imageList.size >= maxImageList
    }

    /**
     * The left margin is decided by the parent's child count when this is called, so it must be
     * built before earlier siblings are removed or reordered.
     */
    fun buildAddImageBtnView(parentView: LinearLayout): ImageAttachmentButton {
        return ImageAttachmentButton(context).apply {
            layoutParams = buildLayoutParams(parentView)
        }
    }

    /**
     * Same as the add button, but inflateCamera runs before the layout params are applied.
     */
    fun buildCameraImageBtnView(parentView: LinearLayout): ImageAttachmentButton {
        return CameraAttachmentButton(context).apply {
            inflateCamera()
            layoutParams = buildLayoutParams(parentView)
        }
    }

    /**
     * Width and height come from dimension resources. Only a button whose parent already has
     * children gets a 10dp left margin. The first button sits flush left, and the second and third
     * are each spaced 10dp from the one before.
     */
    private fun buildLayoutParams(parentView: LinearLayout): LinearLayout.LayoutParams {
        val width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
        val height = context.resources.getDimensionPixelSize(R.dimen.attachment_button_height)
        val params = LinearLayout.LayoutParams(width, height)
        if (parentView.childCount > 0) {
            params.leftMargin = DensityUtils.dip2px(context, 10f)
        }
        return params
    }

    abstract fun setTextInputView(input: EditTextInputView?)


    abstract fun inflateLayout()


    /**
     * Holder for the row that offers new-image buttons; it reads the enclosing view's imageList
     * and shared listener.
     */
    inner class AddImgViewHolder(view:View):RecyclerView.ViewHolder(view){

        private val tvAddNewLayout: View = view.findViewById(R.id.tvAddNewLayout)
        private val imgAttachment: ImageAttachmentButton = view.findViewById(R.id.imageAttachmentBtn)
        private val cameraAttachment: ImageAttachmentButton = view.findViewById(R.id.cameraAttachmentBtn)

        // The camera icon is set every time. The row is hidden at 5 or more images. Click
        // listeners are attached only when the row is visible, so a hidden row keeps whatever
        // listeners it had before.
        fun buildLayout() {
            cameraAttachment.inflateCamera()
            cameraAttachment.setTopIcon(R.drawable.selector_ic_open_camera_32)
            // 上传图片按钮
            if (imageList.size >= 5) {
                tvAddNewLayout.visibility = View.GONE
            } else {
                tvAddNewLayout.visibility = View.VISIBLE

                imgAttachment.apply {
                    // 图片图标
                    setTopIcon(R.drawable.ic_attachment_pic_32)
                    // 按钮文字
                    setTextViewContent(this@SubjectPanelBaseView.context.getString(R.string.upload_photo))

                    setDrawBoardRequestListener(listener)
                }

                cameraAttachment.apply {
                    setDrawBoardRequestListener(listener)
                }
            }
        }
    }



    /**
     * Holder for one uploaded or local image attachment.
     */
    inner class ImageViewHolder(view:View):RecyclerView.ViewHolder(view){

        private val imgPicture: ImageAttachmentButton = view.findViewById(R.id.imgQuestionPicture)

        /**
         * The whole bind runs inside a try. An exception is only printed, which can leave the
         * button partly configured, for example with an image but no listeners.
         */
        fun buildImageLayout(audioUploadModel: AudioUploadModel) {
            try {
                // Shows localPath when it is non-blank; otherwise it falls back to mFilePath.
                imgPicture.setDisplayImage(if (audioUploadModel.localPath.isNullOrBlank()) {
                    audioUploadModel.mFilePath
                } else {
                    audioUploadModel.localPath
                })
                imgPicture.setClientTaskId(audioUploadModel.mTaskId)
                imgPicture.setImageClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // context is cast to FragmentActivity. Storage is requested alone first,
                        // then storage and camera together. Both requests must be granted before a
                        // screen opens, and a denial at either step shows the same toast.
                        RxPermissions(context as FragmentActivity)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe{ hasPermission ->
                                if (hasPermission) {
                                    RxPermissions(context as FragmentActivity)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                        .subscribe { hasPermission ->
                                            if (hasPermission) {
                                                val allDrawingAnswers = exerciseViewModel.getImageAnswer(questionId, 1)
                                                // For sourceType 2, only the clicked attachment is
                                                // passed on. Otherwise every answer with sourceType
                                                // at most 1 is passed, regardless of the clicked
                                                // one.
                                                val drawingAnswers = if (2 == audioUploadModel.sourceType) listOf(audioUploadModel) else allDrawingAnswers.filter { it.sourceType <= 1 }
                                                if (drawingAnswers.isNotEmpty()) {
                                                    val thumbList = mutableListOf<BoardThumbVO>()
                                                    // Index of the clicked attachment in the sorted
                                                    // list; it stays 0 if no taskId matches. With sorted
                                                    // tasks A, B, C and B clicked, position is 1.
                                                    var position = 0
                                                    drawingAnswers.sortedBy { it.index }.forEachIndexed{index,it->
                                                        thumbList.add(BoardThumbVO(it.localPath, it.mTaskId))
                                                        if (it.mTaskId == audioUploadModel.mTaskId) {
                                                            position = index
                                                        }
                                                    }
                                                    // The last argument is the count of all image
                                                    // answers, not just the filtered ones.
                                                    val drawBoardVO = DrawBoardActivityVO(
                                                        thumbList,
                                                        exerciseViewModel.examTaskId,
                                                        questionId,
                                                        position,
                                                        allDrawingAnswers.size
                                                    )
                                                    // The sourceType 2 check decides which screen opens:
                                                    // ImageEditActivity for 2, the draw board for
                                                    // anything else.
                                                    if (2 == audioUploadModel.sourceType) {
                                                        ImageEditActivity.startMe(context, drawBoardVO)
                                                    } else {
                                                        DrawBoardActivity.startMe(context, drawBoardVO)
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(context, com.renvivex.eclass.studentzone.R.string.image_permission_denied, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                } else {
                                    Toast.makeText(context, com.renvivex.eclass.studentzone.R.string.image_permission_denied, Toast.LENGTH_SHORT).show()
                                }
                            }
                    }
                })
                imgPicture.setReUploadListener(object : AttachmentReUploadListener{
                    override fun reUpload(taskId: String) {
                        // currentQuestion.order is turned into a zero-based index here, so order 1
                        // becomes 0.
                        exerciseViewModel.reUploadImage(currentQuestion.order - 1, taskId)
                    }
                })
                imgPicture.setDeleteListener(object :AttachmentDelListener{
                    override fun onDelete(taskId: String) {
                        // The view model is updated first, then the local list, then the subclass
                        // redraws from the trimmed list without re-reading the view model.
                        exerciseViewModel.deleteImage(currentQuestion.order - 1, taskId)
                        imageList.removeAll { it.mTaskId == taskId }
                        notifyDataUpdate()
                    }
                })

                // Status 1 shows progress and also marks success once process reaches 1f. Status 2
                // marks success and 3 marks failure. Any other value resets the button and then
                // marks it failed.
                when (audioUploadModel.uploadStatus) {
                    1 -> {
                        imgPicture.onUploadProgress(audioUploadModel.process, true)
                        if (audioUploadModel.process >= 1f) {
                            imgPicture.onUploadSuccess(true)
                        }
                    }
                    2 -> {
                        imgPicture.onUploadSuccess(true)
                    }
                    3 -> {
                        imgPicture.onUploadFailed()
                    }
                    else -> {
                        imgPicture.reset()
                        imgPicture.onUploadFailed()
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }



    /**
     * One listener instance is shared by every add and camera button; edit requests are ignored.
     */
    val listener: IOpenDrawBoard = object : IOpenDrawBoard {
        override fun editImgRequest(clientTaskId: String) {
            // 此面板不处理编辑图片请求
        }

        // A null subject is sent as an empty string in the event. Drawings are answers with
        // sourceType at most 1, sorted by index. The start position equals the number of drawings,
        // one past the last thumb: three drawings give position 3, none gives an empty list and
        // position 0. Both branches pass the total image count.
        override fun addNewImgRequest() {
            val subject = exerciseViewModel.getSubject()

            val props = mapOf(
                FridayEventProps.SUBJECT to (subject ?: ""),
                FridayEventProps.TASK_ID to exerciseViewModel.examTaskId,
                FridayEventProps.QUESTION_ID to questionId
            )
            FridayUtil.onEvent("pad_subjective_item_photo_write_click", props)

            val imageAnswer = exerciseViewModel.getImageAnswer(questionId, 1)

            val drawingAnswers = imageAnswer.filter { it.sourceType <= 1}

            val drawBoardActivityVO = if (drawingAnswers.isNotEmpty()) {
                val contentList = drawingAnswers.sortedBy { it.index }
                    .map { BoardThumbVO(it.localPath, it.mTaskId) }
                DrawBoardActivityVO(
                    contentList,
                    exerciseViewModel.examTaskId,
                    questionId,
                    drawingAnswers.size,
                    imageAnswer.size
                )
            } else {
                DrawBoardActivityVO(
                    emptyList(),
                    exerciseViewModel.examTaskId,
                    questionId,
                    0,
                    imageAnswer.size
                )
            }
            DrawBoardActivity.startMe(context, drawBoardActivityVO)


        }


        // Logs its own event, then opens ImageEditActivity with an empty thumb list through the
        // three-argument constructor.
        override fun openCamera() {
            val subject = exerciseViewModel.getSubject()

            val props = mapOf(
                FridayEventProps.SUBJECT to (subject ?: ""),
                FridayEventProps.TASK_ID to exerciseViewModel.examTaskId,
                FridayEventProps.QUESTION_ID to questionId
            )
            FridayUtil.onEvent("pad_subjective_item_take_photo_click", props)
            val drawBoardActivityVO = DrawBoardActivityVO(
                emptyList<BoardThumbVO>(),
                exerciseViewModel.examTaskId,
                questionId
            )
            ImageEditActivity.startMe(context, drawBoardActivityVO)
        }
    }
}
