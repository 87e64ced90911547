/*
 * A widget that shows one image answer attachment for an exercise and drives it through picking,
 * uploading, previewing and deleting. getBusinessView inflates the layout and caches the image and
 * upload views, so it must run before any method that touches them. Choosing an attachment first
 * asks for storage and camera permission, then hands the work to drawBoardRequestListener. The
 * upload callbacks show or hide the progress overlay, and the delete paths notify deleteListener
 * and onDeleteActionListener. The shown image is resolved by passing the stored path through
 * UploadFileMapManager.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.ui.widget.UploadErrorPopupWindow
import com.renvivex.eclass.studentzone.ui.widget.dialog.BottomAlterDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.image_attachment_layout.view.*

open class ImageAttachmentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {

    // The corner radius in pixels, truncated from the dimension resource and used for every
    // rounded image load.
    private val radius = context.resources.getDimension(R.dimen.image_btn_corner_radius).toInt()

    /**
     * 显示图片
     */
    private lateinit var imageDisplayView: ImageView
    private lateinit var uploadButton: View
    var reUploadListener: AttachmentReUploadListener? = null
    var deleteListener: AttachmentDelListener? = null
    var tvCameraImageView: TextView? = null
    var imageClickListener: View.OnClickListener? = null
    var drawBoardRequestListener: IOpenDrawBoard? = null
    var workType: String = FridayConstants.FridayProsValue.TYPE_NORMAL_EXAM
    var onDeleteActionListener: OnDeleteAction? = null
    var openCameraView: View? = null;

    var path: String = ""

    private lateinit var popupWindow: UploadErrorPopupWindow

    // Registers this button as its own attachment click listener, so the overrides below receive
    // the base class callbacks.
    init {
        setListener(this)
    }


    // Type 1 sends onTriggerAttachmentSelected to addNewImgRequest, and a subclass returning 2
    // would open the camera instead.
    override fun getType(): Int {
        return 1
    }


    @SuppressLint("CheckResult")
    override fun onTriggerAttachmentSelected() {
        // The cast throws if the view's context is not a FragmentActivity, because RxPermissions
        // needs one.
        val fragmentActivity = context as FragmentActivity
        val rxPermissions = RxPermissions(fragmentActivity)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe {
            if (it) {
                when (getType()) {
                    1 -> {
                        drawBoardRequestListener?.addNewImgRequest()
                    }
                    2 -> {
                        drawBoardRequestListener?.openCamera()
                    }
                }
            } else {
                // The request emits true only when both permissions are granted, so denying either
                // one shows this toast.
                Toast.makeText(context, R.string.image_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * 预览图片操作
     */
    fun startUpload(localFilePath: String?) {
        // The stored path is never null; a null or empty argument keeps the previously stored
        // path so later lookups in UploadFileMapManager always get a String.
        path = localFilePath?.takeIf { it.isNotEmpty() } ?: path
        super.uploading = true
        // With no new path the image comes from UploadFileMapManager keyed by the stored path. For
        // example, startUpload(null) with path "a.jpg" loads the value mapped to "a.jpg", and a
        // real path is loaded directly.
        if (localFilePath == null || localFilePath.isEmpty()) {
            var ip = UploadFileMapManager.instance.get(path)
            ImageLoader.displayCenterAndRoundImg(ip, R.drawable.im_img_default, radius, imageDisplayView)
        } else
            ImageLoader.displayCenterAndRoundImg(localFilePath, R.drawable.im_img_default, radius, imageDisplayView)
        imageDisplayView.visibility = View.VISIBLE
        hideUploadErrorView()
    }

    /*
     * 显示答案是否正确
     * */
    fun showAsCorrect(correct: Boolean) {
        // Marks only wrong answers: true hides the marker view and false shows it.
        correctTextView.visibility = if (correct) View.GONE else View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    override fun onUploadProgress(progress: Float, ignoreStatus: Boolean) {
        // ignoreStatus lets progress show even when no upload is flagged; otherwise the overlay is
        // hidden. toInt truncates, so a progress of 0.375 shows "37%".
        if (uploading || ignoreStatus) {
            val percent = (progress * 100).toInt()
            tvProgress.text = "$percent%"
            uploadProgressView.updateProgress(progress)
            flProgress.visibility = View.VISIBLE
        } else {
            flProgress.visibility = View.GONE
        }
    }

    override fun onUploadFailed() {
        super.onUploadFailed()
        flProgress.visibility = View.GONE
    }

    override fun onCancelButtonClick() {
        reset()
        imageDisplayView.visibility = View.GONE
        deleteListener?.onDelete(clientTaskId)
    }

    override fun onReUploadButtonClick() {
        reUploadListener?.reUpload(clientTaskId)
    }

    override fun onUploadSuccess(hideUploadSuccessIcon: Boolean) {
        flProgress.visibility = View.GONE
        super.onUploadSuccess(hideUploadSuccessIcon)
    }

    override fun onFailedUploadButtonClick(view: View) {
        // The popup is built once on first use and reused afterwards. Its onCancel callback closes
        // it and then asks reUploadListener to upload again.
        if (!::popupWindow.isInitialized) {
            popupWindow = UploadErrorPopupWindow(context!!, onCancel = {
                popupWindow.dismiss()
                onReUploadButtonClick()
            })
        }
        // The negative offsets place the popup left of and above the failed-upload icon.
        popupWindow.showAsDropDown(view, -DensityUtils.dip2px(context, 345f), -DensityUtils.dip2px(context, 120f))
    }

    // Deleting happens only after the user confirms in the bottom dialog, and cancelling just
    // closes it.
    override fun onDeleteButtonClick() {
        val deletePicDialog = BottomAlterDialog(context)
        deletePicDialog.setTitleMsg(R.string.confirm_delete_pic).setCancelCallBack {
            if (deletePicDialog.isShowing) {
                deletePicDialog.dismiss()
            }
        }.setPositiveCallBack {
            if (deletePicDialog.isShowing) {
                deletePicDialog.dismiss()
            }
            // Confirming clears the upload state, hides the image, reports clientTaskId to
            // deleteListener, restores the empty background, and finally passes this button to
            // onDeleteActionListener.
            reset()
            imageDisplayView.visibility = View.GONE
            deleteListener?.onDelete(clientTaskId)
            setBackgroundResource(R.drawable.bg_attachment_button)
            Toast.makeText(context, R.string.delete_pic_success, Toast.LENGTH_SHORT).show()
            super.uploading = false
            onDeleteActionListener?.onImageBtnDelete(this)
        }.show()
    }

    // Puts the base class into its uploaded state with the success icon hidden before showing the
    // saved picture.
    fun setDisplayImage(path: String) {
        super.onUploadSuccess(true)
        showPicture(path)
    }

    /**
     * 显示图片时设置bitmap
     */
    fun showPicture(path: String?) {
        // A blank path is only logged and not rejected: a null path is stored as "" and the map
        // lookup still runs.
        if (path == null || path.isNullOrBlank()) {
            Logger.e("ImageAttachmentButton", "image is not existing")
        }
        flProgress.visibility = View.GONE
        this.path = path ?: ""
        imageDisplayView.visibility = View.VISIBLE
        // The solid background and the hidden upload button mark the slot as filled.
        super.setBackgroundResource(R.drawable.bg_attachment_button_solid)
        reset()
        uploadButton.visibility = View.GONE
        var ip = UploadFileMapManager.instance.get(this.path)
        ImageLoader.displayCenterAndRoundImg(ip, R.drawable.im_img_default, radius, imageDisplayView)
    }

    override fun reset() {
        super.reset()
        flProgress.visibility = View.GONE
    }

    override fun getBusinessView(): View {
        var view = LayoutInflater.from(context).inflate(R.layout.image_attachment_layout, null)
        imageDisplayView = view.findViewById(R.id.attachment_display_view)
        uploadButton = view.findViewById(R.id.upload_image_view)
        openCameraView = view.findViewById<View>(R.id.uploadCameraLayout)
        tvCameraImageView = view.findViewById(R.id.tvCameraImageView)
        // A click is dropped when the interceptor reports a block; otherwise it goes to
        // imageClickListener.
        imageDisplayView.setOnClickListener {
            if (interceptor?.checkInterceptor() == true) {
                return@setOnClickListener
            }
            imageClickListener?.onClick(it)
        }
        imageDisplayView.setOnLongClickListener {
            // In display mode or when intercepted, a long press is not consumed. Otherwise it logs
            // the event with workType and opens the delete confirmation.
            if (displayMode) return@setOnLongClickListener false;
            if (interceptor?.checkInterceptor() == true) {
                return@setOnLongClickListener false
            }
            FridayUtil.onEvent("pad_gap_filling_picture_long_press", FridayConstants.FridayPropsKey.WORK_TYPE, workType)
            onDeleteButtonClick()
            return@setOnLongClickListener true
        }
        return view
    }

    override fun getTriggerUploadView(): View? {
        return uploadButton
    }


    /**
     * 根据 needShowAddUI 显示加号或文字提示
     */
    fun inflateAddUI(needShowAddUI: Boolean) {
        // true shows the plus icon and hides the text hint, and false does the reverse.
        if (needShowAddUI) {
            this.findViewById<TextView>(R.id.tvNewImageView).visibility = View.GONE
            this.findViewById<ImageView>(R.id.imgeAddImageView).visibility = View.VISIBLE
        } else {
            this.findViewById<TextView>(R.id.tvNewImageView).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.imgeAddImageView).visibility = View.GONE
        }
    }


    fun inflateCamera() {
        // Shows the camera layout in place of the normal upload view.
        this.findViewById<FrameLayout>(R.id.uploadCameraLayout).visibility = View.VISIBLE
        this.findViewById<FrameLayout>(R.id.upload_image_view).visibility = View.GONE
    }

    fun setTextViewContent(text: String) {
        this.findViewById<TextView>(R.id.tvNewImageView).text = text
    }


    fun hideAddView() {
        uploadButton.visibility = View.GONE
    }

    open fun setTopIcon(topIcon: Int) {
        this.findViewById<TextView>(R.id.tvNewImageView).setCompoundDrawablesWithIntrinsicBounds(0, topIcon, 0, 0)
    }


    // Tells the host which button was removed after the user confirms a delete.
    interface OnDeleteAction {
        fun onImageBtnDelete(imageView: ImageAttachmentButton)
    }


}
