/*
 * A custom attachment button that shows one image, its upload progress, an error popup and a
 * delete confirmation, on top of BaseAttachmentButton. The init block makes the button its own
 * base listener, so base callbacks for triggering, cancelling, re-uploading and tapping the error
 * icon arrive here. getBusinessView inflates the layout and fills imageDisplayView and
 * uploadButton, so every method that touches those fields depends on it having run first. The
 * uploading flag decides whether onUploadProgress draws the progress overlay or hides it. Cancel
 * and delete both reset to idle, hide the image and report clientTaskId and questionOrder to
 * deleteListener.
 */
package com.renvivex.eclass.client.view.exam

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.controller.UploadFileMapManager
import com.renvivex.eclass.client.dialog.BottomAlterDialog
import com.renvivex.eclass.client.utils.ImageLoader
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.view.widget.exercise.UploadProgressView
import com.renvivex.eclass.libexam.attachment.BaseAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.UploadErrorPopupWindow
import com.renvivex.log.loglib.FLog

/**
 * 图片上传按钮
 */
class ImageAttachmentButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {

    private lateinit var imageDisplayView: ImageView
    private lateinit var uploadButton: View
    /**
     * getDimension returns pixels as a Float, and toInt truncates them to whole pixels for the
     * image loader.
     */
    private val cornerRadius = context.resources.getDimension(R.dimen.image_btn_corner_radius).toInt()
    /**
     * Holds the current image path, and is never null: null or empty input is stored as "".
     */
    var path: String = ""

    var imageClickListener: View.OnClickListener? = null
    var onDeleteActionListener: OnDeleteAction? = null
    var deleteListener: AttachmentDelListener? = null
    var reUploadListener: AttachmentReUploadListener? = null
    private var onTakePhotoListener: OnTakePhotoListener? = null
    /**
     * Created on the first tap of the error icon and reused afterwards.
     */
    private lateinit var popupWindow: UploadErrorPopupWindow

    init {
        // Routes the base class's button callbacks to the overrides in this class.
        listener = this
    }

    @SuppressLint("CheckResult")
    override fun onTriggerUpload() {
        // Does not start an upload itself; if no OnTakePhotoListener is set, nothing happens.
        onTakePhotoListener?.onTakePhoto()
    }

    fun setOnTakePhotoListener(listener: OnTakePhotoListener){
        onTakePhotoListener = listener
    }

    /**
     *设置上传状态的图片路径
     */
    fun setImagePath(imagePath: String?) {
        if (imagePath.isNullOrEmpty()) {
            path = ""
        } else {
            path = imagePath
        }
        // Set before the image loads so that later onUploadProgress calls show the overlay rather
        // than hide it.
        uploading = true
        if (imagePath.isNullOrEmpty()) {
            //显示本地图片
            val localPath = UploadFileMapManager.instance.resolveLocalPath(path)
            ImageLoader.loadRoundedImage(context, localPath, R.drawable.im_img_default, cornerRadius, imageDisplayView)
        } else {
            //显示上传好的图片
            ImageLoader.loadRoundedImage(context, imagePath, R.drawable.im_img_default, cornerRadius, imageDisplayView)
        }
        imageDisplayView.visibility = View.VISIBLE
        // Clears any error state left by an earlier failed upload.
        super.hideUploadError()
    }

    /**
     *设置上传进度
     * progress:[0,1]
     */
    @SuppressLint("SetTextI18n")
    override fun onUploadProgress(progress: Float, finished: Boolean) {
        // When not uploading, the overlay is hidden whatever progress is passed.
        if (uploading) {
            findViewById<TextView>(R.id.tvProgress).apply {
                // toInt truncates the percentage, e.g. progress 0.456 gives 45.6, which displays
                // as "45%".
                text = "${(progress * 100).toInt()}%"
            }
            findViewById<UploadProgressView>(R.id.uploadProgressView).apply {
                setProgress(progress)
            }
            findViewById<FrameLayout>(R.id.flProgress).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<FrameLayout>(R.id.flProgress).apply {
                visibility = View.GONE
            }
        }

    }

    override fun showUploadFailed() {
        // The base failure handling runs first, then the progress overlay is hidden.
        super.showUploadFailed()
        findViewById<FrameLayout>(R.id.flProgress).apply {
            visibility = View.GONE
        }
    }

    override fun onCancelUpload() {
        resetToIdle()
        imageDisplayView.visibility = View.GONE
        // Notifies the owner with the same arguments as a confirmed delete, but skips the toast
        // and onDeleteActionListener.
        deleteListener?.onAttachmentDeleted(clientTaskId, questionOrder)
    }

    override fun onReUploadClicked() {
        // Only clientTaskId is passed; questionOrder is not.
        reUploadListener?.onAttachmentReUpload(clientTaskId)
    }


    /**
     * @param empty 是否是空闲状态
     */
    override fun showIdleState(empty: Boolean) {
        // Hides the progress overlay before the base class applies its idle appearance.
        findViewById<FrameLayout>(R.id.flProgress).apply {
            visibility = View.GONE
        }
        super.showIdleState(empty)
    }

    override fun onUploadErrorClicked(errorIcon: View) {
        // The callback dismisses the popup and then runs the same re-upload path as the base
        // class.
        if(!::popupWindow.isInitialized){
            popupWindow = UploadErrorPopupWindow(context, callback = {
                popupWindow.dismiss()
                onReUploadClicked()
            })
        }

        // Both offsets are negated, so showAsDropDown places the popup 120dp up and 345dp left of
        // the error icon's lower-left corner.
        val mPopupHeight = DensityUtils.dip2px(context, 120f)*(-1)
        val mPopupWidth = DensityUtils.dip2px(context, 345f)*(-1)

        popupWindow.showAsDropDown(errorIcon, mPopupWidth, mPopupHeight)
    }

    /**
     * 弹出删除图片的确认框
     */
    fun onDeleteButtonClick() {
        // A new dialog is built on every call; each callback dismisses it only if it is still
        // showing.
        val dialog = BottomAlterDialog(context)

        dialog.setTitleRes(R.string.confirm_delete_pic)
                .setCancelCallBack {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }.setConfirmCallBack {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    // Confirmed deletion resets the view, hides the image, notifies
                    // deleteListener, restores the empty background, shows a toast, clears
                    // uploading, and then calls onDeleteActionListener.
                    resetToIdle()
                    imageDisplayView.visibility = View.GONE
                    deleteListener?.onAttachmentDeleted(clientTaskId, questionOrder)
                    setBackgroundResource(R.drawable.bg_attachment_button)
                    ToastUtils.showToast(context, R.string.delete_pic_success)
                    uploading = false
                    onDeleteActionListener?.onImageDeleted(this)
                }.show()

    }

    /**
     * @desc:设置要显示的图片
     */
    fun setDisplayImage(path: String) {
        // Applies the base idle state as empty first; loadImage then switches to the filled
        // appearance.
        super.showIdleState(true)
        loadImage(path)
    }

    /**
     * @desc:展示图片
     */
    fun loadImage(imagePath: String?) {
        // A blank path is only logged, and the method still goes on to load it.
        if (imagePath.isNullOrBlank()) {
            FLog.error("ImageAttachmentButton", "image is not existing")
        }
        findViewById<FrameLayout>(R.id.flProgress).apply {
            visibility = View.GONE
        }
        this.path = imagePath ?: ""
        imageDisplayView.visibility = View.VISIBLE
        // The solid background marks the filled state; a confirmed delete sets
        // bg_attachment_button again.
        super.setBackgroundResource(R.drawable.bg_attachment_button_solid)
        resetToIdle()
        // Hidden after resetToIdle, so the idle reset cannot leave the upload trigger visible over
        // a loaded image.
        uploadButton.visibility = View.GONE
        ImageLoader.loadRoundedImage(context, path, R.drawable.im_img_default, cornerRadius, imageDisplayView)

    }

    override fun resetToIdle() {
        // Calls the base reset and also hides the progress overlay, which the base class does not
        // own.
        super.resetToIdle()
        findViewById<FrameLayout>(R.id.flProgress).apply {
            visibility = View.GONE
        }
    }

    /**
     * @desc:设置包含图片显示的一些状态
     */
    override fun getBusinessView(): View {
        // Inflated with no parent; the returned view is what the base class receives.
        val view = LayoutInflater.from(context).inflate(R.layout.image_attachment_layout_client, null)
        imageDisplayView = view.findViewById(R.id.attachment_display_view)
        uploadButton = view.findViewById(R.id.upload_image_view)

        imageDisplayView.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // While the interceptor reports true, the tap shows the
                // please_waite_for_audio_record_finish toast and does not reach
                // imageClickListener.
                interceptor?.let {
                    if (interceptor!!.shouldIntercept()) {
                        ToastUtils.showToast(context, R.string.please_waite_for_audio_record_finish)
                        return
                    }
                }
                imageClickListener?.onClick(v)
            }
        })

        imageDisplayView.setOnLongClickListener(object : OnLongClickListener {

            override fun onLongClick(v: View?): Boolean {
                // Long-press deletion works only outside displayMode, and returns true to consume
                // the event once the confirmation dialog opens.
                if (!displayMode) {
                    interceptor?.let {
                        if (interceptor!!.shouldIntercept()) {
                            ToastUtils.showToast(context, R.string.please_waite_for_audio_record_finish)
                            return false
                        }
                    }

                    onDeleteButtonClick()
                    return true
                }
                return false
            }
        })

        return view

    }

    override fun getTriggerUploadView(): View {
        // Taps on this view reach onTriggerUpload.
        return uploadButton
    }

    /**
     * 是否是添加图片模式（显示添加空图片）
     */
    fun setAddMode(isAddMode: Boolean) {
        // Add mode shows imgeAddImageView and hides tvNewImageView; otherwise the two are swapped.
        if (isAddMode) {
            findViewById<TextView>(R.id.tvNewImageView).apply {
                visibility = View.GONE
            }
            findViewById<ImageView>(R.id.imgeAddImageView).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tvNewImageView).apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.imgeAddImageView).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * 隐藏上传按钮
     */
    fun hideUploadButton() {
        uploadButton.visibility = View.GONE
    }

    /**
     * 显示上传进度，
     */
    fun showUploadProgress() {
        // Sets uploading so that later onUploadProgress calls update the overlay it makes visible.
        uploading = true
        hideUploadError()
        findViewById<FrameLayout>(R.id.flProgress).apply {
            visibility = View.VISIBLE
        }

    }


    /**
     *删除图片
     */
    interface OnDeleteAction {
        fun onImageDeleted(button: ImageAttachmentButton)
    }
}
