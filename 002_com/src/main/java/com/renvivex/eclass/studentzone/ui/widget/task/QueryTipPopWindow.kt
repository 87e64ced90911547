/*
 * A small dark tooltip popup whose text is set through `setText`, and which lightly dims the
 * screen behind it when shown as a drop-down. The constructor builds a padded vertical
 * `LinearLayout` as the content view, with the given background drawable. `setText` should be
 * called before showing, since the container starts empty. `showAsDropDown` shows the popup first,
 * then changes the window's layout params.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class QueryTipPopWindow(val context: Context,
                        private val maxLines: Int = 2,
                        bgDrawable: Int = R.drawable.im_pop_black_up) : PopupWindow(context) {


    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        // Being focusable lets the popup take touches, and the transparent background drawable
        // lets touches outside dismiss it.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT)

        val lly = LinearLayout(context)
        lly.orientation = LinearLayout.VERTICAL
        lly.background = ResourcesCompat.getDrawable(context.resources, bgDrawable, null)
        val paddingV = context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_vertical)
        val paddingH = context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_horizontal)
        // The left padding is widened by an extra arrow dimension, leaving room for the
        // background's arrow on that side.
        lly.setPadding(paddingH + context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_arrow),
                paddingV, paddingH, paddingV)
        contentView = lly
    }

    /**
     * Replaces any earlier text with a single `TextView` and returns the popup so it can be shown
     * in one chained call.
     */
    fun setText(msg: String): PopupWindow {
        val lly = contentView as LinearLayout
        lly.removeAllViews()
        val content = TextView(context)
        content.text = msg
        content.includeFontPadding = false
        // The size is in sp; the 8px extra line spacing and the 16dp top padding space the text
        // within the bubble.
        content.textSize = 16F
        content.setLineSpacing(8f, 1f)
        content.setPadding(0, DensityUtils.dip2px(context, 16f), 0, 0)
        content.setTextColor(ContextCompat.getColor(context, R.color.white))
        // Text longer than `maxLines` (two by default) is cut with a trailing ellipsis.
        content.maxLines = this.maxLines
        content.ellipsize = TextUtils.TruncateAt.END
        lly.addView(content)

        return this
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity)
            // 弹窗的根容器层级随系统版本不同
            val container: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentView.parent.parent as View
            } else {
                contentView.parent as View
            }
            // Assigning `FLAG_DIM_BEHIND` with `dimAmount` 0.05 gives a very faint dim, and
            // `updateViewLayout` applies it to the window that is already showing.
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.05f
            windowManager.updateViewLayout(container, p)
        } catch (e: Exception) {
            // Any failure, such as an unexpected parent type, is printed and swallowed; if it
            // happens after the show, the popup stays visible without the dim.
            e.printStackTrace()
        }
    }
}
