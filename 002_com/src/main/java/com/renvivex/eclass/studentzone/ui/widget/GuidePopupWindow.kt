/*
 * Shows a focusable popup holding one text line group over a background with an arrow, and lightly
 * dims the screen behind it. The constructor builds an empty vertical LinearLayout, padded so the
 * text clears the arrow. setText replaces that layout's single TextView and returns the window, so
 * the call can be chained into showing it. showAsDropDown first shows the window, then finds the
 * window's root view and updates its layout params to add the dimming.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

/**
 * 提示用户弹窗（包含一小箭头）
 * 通过构造参数maxLines可设置最大行数（默认2行）
 * 通过构造参数bgDrawable可替换默认背景（默认为靠左小箭头，即弹窗方向朝右）
 */
class GuidePopupWindow(val context: Context, private val maxLines: Int = 2, bgDrawable: Int = R.drawable.ic_popover_left) : PopupWindow(context) {
    /**
     * This is kept so showAsDropDown can push the changed layout params of the shown popup window.
     */
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        // 使其聚集
        isFocusable = true
        // 设置允许在外点击消失
        setBackgroundDrawable (ColorDrawable(0x00000000))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val contentView = LinearLayout(this.context)
        contentView.orientation = LinearLayout.VERTICAL
        contentView.background = ResourcesCompat.getDrawable(this.context.resources, bgDrawable, null)
        val verticalPadding = this.context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_vertical)
        val horizontalPadding = this.context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_horizontal)
        val drawableWidth = this.context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_arrow)

        // The arrow sits on the left in the default background, so the left padding adds its
        // width. For example, 12px horizontal padding plus an 8px arrow gives 20px on the left and
        // 12px on the right.
        contentView.setPadding(horizontalPadding + drawableWidth, verticalPadding, horizontalPadding, verticalPadding)
        setContentView (contentView as View)
    }

    /**
     * Removing all views first makes repeated calls replace the text instead of stacking more
     * TextViews.
     */
    fun setText(msg: String):PopupWindow {
        val container = contentView as LinearLayout
        container.removeAllViews()
        val view = TextView(context)
        view.text = msg
        view.includeFontPadding = false
        view.textSize = 16f
        // The added line spacing is in pixels and the multiplier 1 leaves the normal line height
        // unchanged. Text beyond maxLines is cut with an ellipsis at the end.
        view.setLineSpacing(8f, 1f)
        view.setTextColor(ContextCompat.getColor(context, R.color.black_49))
        view.maxLines = maxLines
        view.ellipsize = TextUtils.TruncateAt.END
        container.addView(view)
        return this
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // This must run after super, because the content view has no window parent until the popup
        // is shown.
        var popupWindowView: View? = null
        // On API 23 and above the content view is wrapped one level deeper, so the grandparent is
        // taken as the view attached to the window manager. On lower versions the parent is taken.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            popupWindowView = contentView.parent.parent as View
        } else {
            popupWindowView = contentView.parent as View
        }
        val layoutParams = popupWindowView.layoutParams as WindowManager.LayoutParams
        // Assigning the flags replaces any flags already set with FLAG_DIM_BEHIND alone.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // A dim amount of 0.05 darkens the content behind by only 5 percent.
        layoutParams.dimAmount = 0.05f
        windowManager.updateViewLayout(popupWindowView, layoutParams)
    }


}
