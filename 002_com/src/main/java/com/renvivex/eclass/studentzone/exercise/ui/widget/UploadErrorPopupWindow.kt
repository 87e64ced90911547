/*
 * A focusable popup, inflated from a layout with a chosen background drawable, that offers a retry
 * action after a failed upload. Tapping the retry view invokes the given callback. The
 * four-argument showAsDropDown override, after placing the popup, dims the window behind it.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.renvivex.eclass.studentzone.exercise.R

/**
 * 上传失败，点击可重试弹窗
 */
class UploadErrorPopupWindow(private val context: Context, @DrawableRes background: Int = R.drawable.im_popover_down, callback: () -> Unit) : PopupWindow(context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        isFocusable = true
        // Transparent window background, so only the inflated view's background shows.
        setBackgroundDrawable(ColorDrawable(0))
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        val view = LayoutInflater.from(context).inflate(R.layout.pop_upload_error, null)
        view.setBackgroundResource(background)
        contentView = view
        // The listener only invokes callback; nothing here dismisses the popup.
        view.findViewById<View>(R.id.tvReUpload).setOnClickListener{
            callback()
        }
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // From API 23 the root window view is the content's grandparent, otherwise its parent.
        val container = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentView.parent.parent as View
        } else {
            contentView.parent as View
        }
        val params = container.layoutParams as WindowManager.LayoutParams
        // 如果外面没类似dimAmount属性，需要先设置 FLAG_DIM_BEHIND ,才能设置dimAmount属性.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.05f//设置阴影透明度
        windowManager.updateViewLayout(container, params)
    }
}
