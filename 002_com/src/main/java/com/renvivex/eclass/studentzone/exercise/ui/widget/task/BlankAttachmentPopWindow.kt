/*
 * Builds a focusable popup with two tappable rows, camera and album, separated by a thin divider.
 * It is centered on an anchor and placed above or below it depending on arrowUp. Callers register
 * handlers through setCallbacks before showing. A tap runs its handler and then dismisses, and
 * dismiss drops both handlers, so they must be set again before each new show. After showing, the
 * popup's window layout parameters are rewritten.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

/**
 * arrowUp picks the background, which side gets extra padding, and whether showAsDropDown lifts
 * the popup above the anchor.
 */
class BlankAttachmentPopWindow(
    private val context: Context,
    private val arrowUp: Boolean = false
) :
    PopupWindow(context) {

    private val windowManager: WindowManager
    private var onPhotoClick: (() -> Unit)? = null
    private var onCameraClick: (() -> Unit)? = null


    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        val backgroundRes =
            if (arrowUp) R.drawable.bg_popup_window_attachment else R.drawable.bg_popup_window_attachment_down

        contentLayout.background = ResourcesCompat.getDrawable(context.resources, backgroundRes, null)

        // Extra 12dp padding goes on the top when arrowUp and on the bottom otherwise.
        val padding = DensityUtils.dp2px(context, 12f)
        if (arrowUp) {
            contentLayout.setPadding(0, padding, 0, 0)
        } else {
            contentLayout.setPadding(0, 0, 0, padding)
        }

        addItems(contentLayout)
        contentView = contentLayout
    }

    private fun addItems(contentLayout: LinearLayout) {

        val tvOpenCamera = TextView(context)
        tvOpenCamera.text = context.getString(R.string.upload_camera)
        // Each row is a fixed 154.7dp by 64dp, and showAsDropDown uses the same 154.7dp figure for
        // its offsets.
        val itemWidth = DensityUtils.dp2px(tvOpenCamera.context, 154.7f)
        val itemHeight = DensityUtils.dp2px(tvOpenCamera.context, 64f)
        val layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
        tvOpenCamera.layoutParams = layoutParams
        tvOpenCamera.gravity = Gravity.CENTER_VERTICAL
        tvOpenCamera.compoundDrawablePadding = DensityUtils.dp2px(tvOpenCamera.context, 8f)
        // Below API 23 the color state list is not applied, so the row keeps the TextView's
        // default text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvOpenCamera.setTextColor(tvOpenCamera.context.resources.getColorStateList(R.color.txt_color_more_camera, null))
        }
        tvOpenCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
        tvOpenCamera.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_camera_more_selector, 0, 0, 0)
        // The handler runs before dismiss, because dismiss clears it.
        tvOpenCamera.setOnClickListener {
            onCameraClick?.invoke()
            dismiss()
        }
        contentLayout.addView(tvOpenCamera)


        val divider = View(context)
        val dividerLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(tvOpenCamera.context, .67f))
        divider.layoutParams = dividerLayoutParams
        divider.setBackgroundResource(R.color.gray_e4)
        contentLayout.addView(divider)


        val tvUploadFromAlbum = TextView(context)
        tvUploadFromAlbum.text = context.getString(R.string.upload_photo)
        tvUploadFromAlbum.gravity = Gravity.CENTER_VERTICAL
        tvUploadFromAlbum.compoundDrawablePadding = DensityUtils.dp2px(tvUploadFromAlbum.context, 8f)
        val itemWidth2 = DensityUtils.dp2px(tvUploadFromAlbum.context, 154.7f)
        val itemHeight2 = DensityUtils.dp2px(tvUploadFromAlbum.context, 64f)
        val layoutParams2 = ViewGroup.LayoutParams(itemWidth2, itemHeight2)
        tvUploadFromAlbum.layoutParams = layoutParams2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvUploadFromAlbum.setTextColor(tvUploadFromAlbum.context.resources.getColorStateList(R.color.txt_color_more_attachment, null))
        }
        tvUploadFromAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
        tvUploadFromAlbum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_pen_selector, 0, 0, 0)
        tvUploadFromAlbum.setOnClickListener {
            onPhotoClick?.invoke()
            dismiss()
        }
        contentLayout.addView(tvUploadFromAlbum)
    }

    /**
     * Either handler may be null; a tap on that row then only dismisses.
     */
    fun setCallbacks(onCamera: (() -> Unit)?, onPhoto: (() -> Unit)?) {
        onCameraClick = onCamera
        onPhotoClick = onPhoto
    }

    override fun dismiss() {
        super.dismiss()
        // Cleared after every dismiss so the popup holds no handler references between showings.
        onPhotoClick = null
        onCameraClick = null
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        try {
            // When arrowUp is false the popup is lifted above the anchor. With yoff 0, a 154.7dp
            // value of 300px and an anchor 80px tall, yPos = 0 - 300 + 12 - 80 = -368. The 12 here
            // is raw pixels, not dp.
            val yPos = if (!arrowUp) {
                val displayHeight = DensityUtils.dp2px(context, 154.7f)
                yoff - displayHeight + 12 - (anchor?.height ?: 0)
            } else {
                yoff
            }

            val displayWidth = DensityUtils.dp2px(context, 154.7f)
            // Shifts left by half the 154.7dp width; for 300px this gives xPos = xoff - 150.
            val xPos = -displayWidth / 2 + xoff

            super.showAsDropDown(anchor, xPos, yPos, gravity)

            // On API 23 and later the content view sits two levels below the window's root view,
            // before that one level. The root is the view whose window parameters are changed.
            val wrapView: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentView.parent.parent as View
            } else {
                contentView.parent as View
            }
            val layoutParams = wrapView.layoutParams as WindowManager.LayoutParams
            // flags is replaced outright with 2, discarding whatever flags PopupWindow had set,
            // and is paired with a dim amount of 0.05.
            layoutParams.flags = 2
            layoutParams.dimAmount = 0.05f
            windowManager.updateViewLayout(wrapView, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
    }
}
