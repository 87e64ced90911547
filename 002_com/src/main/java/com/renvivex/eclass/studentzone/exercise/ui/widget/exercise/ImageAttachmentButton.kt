/*
 * Shows one image attachment for an exercise answer. getBusinessView inflates the layout and
 * caches the image and upload views, and chosen images are drawn with rounded corners through
 * ImageLoader. Tapping the upload trigger requests storage and camera permissions, then asks
 * drawBoardRequestListener to open a draw board chosen by getType. Upload progress and failure use
 * an overlay that is hidden whenever the base state resets to idle. Cancel, delete and re-upload
 * report clientTaskId to the listeners, and delete is confirmed in a bottom dialog first.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.renvivex.eclass.libexam.attachment.BaseAttachmentButton
import com.renvivex.eclass.libexam.common.callback.ExamEventHandler
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.exercise.ui.widget.UploadErrorPopupWindow
import com.renvivex.eclass.studentzone.exercise.ui.widget.dialog.BottomAlterDialog
import com.tbruyelle.rxpermissions2.RxPermissions

open class ImageAttachmentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {

    var reUploadListener: AttachmentReUploadListener? = null
    var deleteListener: AttachmentDelListener? = null
    var imageClickListener: OnClickListener? = null
    var drawBoardRequestListener: IOpenDrawBoard? = null
    private lateinit var imageDisplayView: ImageView
    private lateinit var uploadButton: View
    var openCameraView: View? = null
    var tvCameraImageView: TextView? = null
    private lateinit var popupWindow: UploadErrorPopupWindow
    /**
     * Dimension truncated to whole pixels; every rounded image load here uses it.
     */
    private val roundingRadius = context.resources.getDimension(R.dimen.image_btn_corner_radius).toInt()
    var onDeleteActionListener: OnDeleteAction? = null

    init {
        // Registers this instance as the base class's click listener, so the base calls back into
        // the overrides below.
        listener = this
    }

    @SuppressLint("CheckResult")
    override fun onTriggerUpload() {
        // The cast requires the view to be hosted in a FragmentActivity, or it throws
        // ClassCastException.
        val permission = RxPermissions(context as FragmentActivity)
        permission.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).subscribe { hasPermission ->
            if (hasPermission) {
                // This class returns 1, so it opens the image board; type 2 applies only where
                // getType is overridden.
                when(getType()) {
                    1 -> drawBoardRequestListener?.openDrawBoardFromImage()
                    2 -> drawBoardRequestListener?.openDrawBoardFromCamera()
                }
            } else {
                Toast.makeText(context, R.string.image_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    fun loadImage(path: String?) {
        this.path = path ?: ""
        // The upload flag is set before loading, so onUploadProgress keeps the overlay visible.
        super.uploading = true
        if (path.isNullOrEmpty()) {
            val localPath = UploadFileMapManager.instance.getLocalPath(this.path)
            ImageLoader.displayUrlRounded(localPath, R.drawable.im_img_default, roundingRadius, imageDisplayView)
        } else
            ImageLoader.displayUrlRounded(path, R.drawable.im_img_default, roundingRadius, imageDisplayView)
        this.imageDisplayView.visibility = VISIBLE
        hideUploadError()
    }

    fun setCorrectTextVisible(visible: Boolean) {
        findViewById<TextView>(R.id.correctTextView).visibility = if(visible) GONE else VISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun onUploadProgress(progress: Float, forceShow: Boolean) {
        if (!uploading && !forceShow) {
            findViewById<FrameLayout>(R.id.flProgress).visibility = View.GONE
        } else {
            // Progress is a fraction that is truncated, e.g. 0.456 gives 45 and shows "45%".
            val percent = (progress * 100).toInt()
            findViewById<TextView>(R.id.tvProgress).text = "$percent%"
            findViewById<UploadProgressView>(R.id.uploadProgressView).updateProgress(progress)
            findViewById<FrameLayout>(R.id.flProgress).visibility = View.VISIBLE
        }
    }

    override fun showUploadFailed() {
        super.showUploadFailed()
        findViewById<FrameLayout>(R.id.flProgress).visibility = View.GONE

    }

    /**
     * Does the same cleanup as a confirmed delete, but leaves the background and the uploading
     * flag unchanged.
     */
    override fun onCancelUpload() {
        resetToIdle()
        imageDisplayView.visibility = View.GONE
        deleteListener?.onAttachmentDelete(clientTaskId)
    }

    override fun onReUploadClicked() {
        reUploadListener?.onAttachmentReUpload(clientTaskId)
    }

    override fun showIdleState(keepAlpha: Boolean) {
        findViewById<FrameLayout>(R.id.flProgress).visibility = View.GONE
        super.showIdleState(keepAlpha)
    }

    override fun onUploadErrorClicked(v: View) {
        // The popup is built once on first use; its action dismisses it and re-uploads.
        if (!this::popupWindow.isInitialized)
            popupWindow = UploadErrorPopupWindow(context!!) {
                popupWindow.dismiss()
                onReUploadClicked()
            }

        // Negative dp offsets move the popup 345dp left and 120dp up from below the anchor.
        val spaceV = -DensityUtils.dp2px(context, 120f)
        val spaceH = -DensityUtils.dp2px(context, 345f)
        popupWindow.showAsDropDown(v, spaceH, spaceV)
    }

    // Asks for confirmation, then clears the attached image.
    open fun onDeleteButtonClick() {
        val dialog = BottomAlterDialog(context)
        dialog.setTitleMsg(R.string.confirm_delete_pic).setCancelCallBack {
            if (dialog.isShowing)
                dialog.dismiss()
        }.setPositiveCallBack {
            if (dialog.isShowing)
                dialog.dismiss()
            // Order matters here: the view resets and hides first, then deleteListener gets the
            // task id, and onDeleteActionListener fires last, after uploading is cleared.
            resetToIdle()
            imageDisplayView.visibility = View.GONE
            deleteListener?.onAttachmentDelete(clientTaskId)
            setBackgroundResource(R.drawable.bg_attachment_button)
            Toast.makeText(context, R.string.delete_pic_success, Toast.LENGTH_SHORT).show()
            super.uploading = false
            onDeleteActionListener?.onDelete(this)
        }.show()
    }

    /**
     * Type 1 routes onTriggerUpload to openDrawBoardFromImage.
     */
    override fun getType(): Int = 1

    /**
     * Fills the lateinit views, so it must run before loadImage, showImage, hideUploadButton or
     * the delete handlers.
     */
    override fun getBusinessView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.image_attachment_layout, null)
        imageDisplayView = view.findViewById(R.id.attachment_display_view)
        uploadButton = view.findViewById(R.id.upload_image_view)
        openCameraView = view.findViewById(R.id.uploadCameraLayout)
        tvCameraImageView = view.findViewById(R.id.tvCameraImageView)
        // The interceptor, if present, can veto the tap before it reaches imageClickListener.
        imageDisplayView.setOnClickListener { v ->
            interceptor?.let { i ->
                if (i.shouldIntercept()) {
                    return@setOnClickListener
                }
            }
            imageClickListener?.onClick(v)
        }
        // A long press opens the delete dialog only outside displayMode. It returns false when
        // intercepted or in displayMode, so the press is not consumed.
        imageDisplayView.setOnLongClickListener { v ->
            if (!displayMode) {
                interceptor?.let { i ->
                    if (i.shouldIntercept()) {
                        return@setOnLongClickListener false
                    }
                }
                onDeleteButtonClick()
                return@setOnLongClickListener true
            }
            false
        }
        return view
    }

    override fun getTriggerUploadView(): View {
        return uploadButton
    }

    /**
     * Shows the camera layout in place of the image upload trigger.
     */
    fun startAudioFadeOut() {
        findViewById<FrameLayout>(R.id.uploadCameraLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.upload_image_view).visibility = View.GONE
    }

    fun setDisplayImage(path: String) {
        // Calls the base idle state directly, which skips this class's override; showImage hides
        // the progress overlay anyway.
        super.showIdleState(true)
        showImage(path)
    }

    fun showImage(displayImage: String?) {
        // A blank path is only logged, and the image is still loaded through the path lookup
        // below.
        if (displayImage.isNullOrBlank()) {
            Logger.log("ImageAttachmentButton", "image is not existing")
        }
        findViewById<FrameLayout>(R.id.flProgress).visibility = View.GONE
        val path = displayImage
        this.path = path ?: ""
        imageDisplayView.visibility = View.VISIBLE
        super@ImageAttachmentButton.setBackgroundResource(R.drawable.bg_attachment_button_solid)
        resetToIdle()
        uploadButton.visibility = View.GONE
        // The stored path is mapped through UploadFileMapManager before the image is drawn.
        val localPath = UploadFileMapManager.instance.getLocalPath(this.path)
        ImageLoader.displayUrlRounded(localPath, R.drawable.im_img_default, roundingRadius, imageDisplayView)
    }

    override fun resetToIdle() {
        super.resetToIdle()
        // The progress overlay belongs to this layout, so each reset hides it after the base
        // reset.
        findViewById<FrameLayout>(R.id.flProgress).visibility = View.GONE
    }

    /**
     * Last image path set by loadImage or showImage; a null input stores "".
     */
    var path = ""

    fun setTextViewContent(content: String) {
        findViewById<TextView>(R.id.tvNewImageView).text = content
    }

    fun hideUploadButton() {
        uploadButton.visibility = View.GONE
    }

    open fun setTopIcon(id: Int) {
        findViewById<TextView>(R.id.tvNewImageView).setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0)
    }

    /**
     * Notified after a confirmed delete, with the button that was cleared.
     */
    interface OnDeleteAction {
        fun onDelete(view: ImageAttachmentButton)
    }
}
