/*
 * Shows a small popup menu with a camera row and a picture row, split by a thin divider, all built
 * in code in init. isDown picks the background drawable and whether the extra padding sits at the
 * top or the bottom. Callers set the row actions with setClickAction before showing. A tap runs
 * the action and then dismisses, and dismiss clears both actions, so they must be set again for
 * each showing. showAsDropDown moves the popup relative to the anchor and then dims the window
 * behind it through the WindowManager.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class BlankAttachmentPopWindow(private val context: Context, val isDown: Boolean = false) : PopupWindow(context) {
    /**
     * Used to update the popup's window layout params after it is shown.
     */
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        // Focusable so the popup takes input while it is open. The transparent background leaves
        // only the content's own drawable visible.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val mContentView = LinearLayout(this.context).apply {
            orientation = LinearLayout.VERTICAL
            // The chosen drawable and the side that gets PADDING_V both depend on isDown.
            background = ResourcesCompat.getDrawable(context.resources, if (isDown) R.drawable.bg_popup_window_attachment else R.drawable.bg_popup_window_attachment_down, null)
            val padding = DensityUtils.dip2px(context, PADDING_V)
            if (isDown) {
                setPadding(0, padding, 0, 0)
            } else {
                setPadding(0, 0, 0, padding)
            }
        }
        initView(mContentView)
        contentView = mContentView
    }

    private fun initView(container: LinearLayout) {
        val tvOpenCamera = TextView(context).apply {
            text = context.getString(R.string.upload_camera)
            val textWidth = DensityUtils.dip2px(context, TEXT_WIDTH)
            val textHeight = DensityUtils.dip2px(context, TEXT_HEIGHT)
            layoutParams = ViewGroup.LayoutParams(textWidth, textHeight)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = DensityUtils.dip2px(context, PADDING_H)
            // The getColorStateList overload that takes a theme needs API 23, so older devices
            // keep the default text color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextColor(context.resources.getColorStateList(R.color.txt_color_more_camera, null))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_camera_more_selector, 0, 0, 0)

            // The action runs before dismiss because dismiss sets it to null.
            setOnClickListener {
                openCameraAction?.invoke()
                dismiss()
            }
        }
        container.addView(tvOpenCamera)
        // Divider of DIVIDER_HEIGHT dp that spans the container's full width.
        val divider = View(context).apply {
            val height = DensityUtils.dip2px(context, DIVIDER_HEIGHT)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            setBackgroundResource(R.color.gray_e4)
        }
        container.addView(divider)
        val tvOpenBoard = TextView(context).apply {
            text = context.getString(R.string.upload_photo)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = DensityUtils.dip2px(context, PADDING_H)
            val textWidth = DensityUtils.dip2px(context, TEXT_WIDTH)
            val textHeight = DensityUtils.dip2px(context, TEXT_HEIGHT)
            layoutParams = ViewGroup.LayoutParams(textWidth, textHeight)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextColor(context.resources.getColorStateList(R.color.txt_color_more_attachment, null))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more_pen_selector, 0, 0, 0)
            setOnClickListener {
                openBoardAction?.invoke()
                dismiss()
            }
        }
        container.addView(tvOpenBoard)
    }

    /**
     * Set through setClickAction and cleared on every dismiss.
     */
    private var openCameraAction: (() -> Unit)? = null
    private var openBoardAction: (() -> Unit)? = null

    /**
     * Either action may be left null, and that row then only dismisses the popup.
     */
    fun setClickAction(openCamera: (() -> Unit)? = null, openBoard: (() -> Unit)? = null) {
        openCameraAction = openCamera
        openBoardAction = openBoard
    }

    /**
     * Clearing the actions keeps a reused popup from running lambdas set for an earlier showing.
     */
    override fun dismiss() {
        super.dismiss()
        openCameraAction = null
        openBoardAction = null
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        try {
            // When the popup is not isDown it is lifted by the pixel value of TEXT_WIDTH plus the
            // anchor height, with 12 added back. For example, if TEXT_WIDTH converts to 310 px, a
            // 100 px anchor with yoff 0 gives -310 - 100 + 12 = -398.
            var mYoff = if (isDown) yoff else -DensityUtils.dip2px(context, TEXT_WIDTH) + yoff - (anchor?.height ?: 0) + PADDING_V.toInt()
            // x moves left by half the row width in pixels, plus xoff, so the popup sits centred
            // on the anchor's start edge.
            super.showAsDropDown(anchor, -DensityUtils.dip2px(context, TEXT_WIDTH) / 2 + xoff, mYoff, gravity)
            // The popup's window root is one level higher from API 23 on
            val view = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                contentView.parent.parent as View
            else contentView.parent as View
            val params = view.layoutParams as WindowManager.LayoutParams
            // This replaces the window's flags with FLAG_DIM_BEHIND alone. A dimAmount of 0.05
            // gives a very light dim.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.05f
            windowManager.updateViewLayout(view, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All sizes are in dp except TEXT_SIZE, which is in sp.
     */
    companion object {
        const val PADDING_V = 12f
        const val PADDING_H = 8f
        const val TEXT_WIDTH = 154.7f
        const val TEXT_HEIGHT = 64f
        const val DIVIDER_HEIGHT = 0.67f
        const val TEXT_SIZE = 18.67f

    }
}
