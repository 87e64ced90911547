/*
 * Shows a focusable pop-up bubble with one text message, and dims the screen slightly behind it
 * when it drops down from an anchor. The constructor builds the bubble and sets it as the content
 * view: a vertical LinearLayout with the given background drawable and padding. setMessage fills
 * that layout and returns the window, so creating, filling and showing can be chained. The
 * showAsDropDown override changes the shown window's layout params after the window appears, so
 * its dim flag only applies once the window exists.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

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

import com.renvivex.eclass.studentzone.myzone.R

class GuidePopupWindow(
    private val mContext: Context,
    private val maxLines: Int = 2,
    bgRes: Int = R.drawable.ic_popover_left
) :
    PopupWindow(mContext) {

    /**
     * Used only in showAsDropDown, to push the changed params back to the shown window.
     */
    private val mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        isFocusable = true
        // A fully transparent drawable is set rather than none, so only the layout's own bubble
        // background is visible.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        val layout = LinearLayout(mContext)
        layout.orientation = LinearLayout.VERTICAL
        layout.background = ResourcesCompat.getDrawable(mContext.resources, bgRes, null)
        val paddingVer = mContext.resources
            .getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_vertical)
        val paddingHor = mContext.resources
            .getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_horizontal)
        val paddingArrow = mContext.resources
            .getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_arrow)
        // The left edge gets the arrow padding on top of the horizontal padding, so the text keeps
        // clear of the background's arrow area.
        layout.setPadding(paddingHor + paddingArrow, paddingVer, paddingHor, paddingVer)
        contentView = layout
    }

    fun setMessage(msg: String): PopupWindow {
        val layout = contentView as LinearLayout
        // Clears any earlier message, so calling this again still leaves exactly one TextView.
        layout.removeAllViews()
        val textView = TextView(mContext)
        textView.text = msg
        textView.includeFontPadding = false
        textView.textSize = 16f
        // Adds 8 px between lines and keeps the spacing multiplier at 1.
        textView.setLineSpacing(8f,1f)
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black_49))

        // Lines past maxLines (2 by default) are cut, with an ellipsis at the end.
        textView.maxLines = maxLines
        textView.ellipsize = TextUtils.TruncateAt.END

        layout.addView(textView)
        return this
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        // The window's view hierarchy exists only after super has shown it, so the params change
        // must come after this call.
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // The window root view that holds the layout params differs by API level
        val container: View
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container = contentView.parent.parent as View
        } else {
            container = contentView.parent as View
        }
        val params = container.layoutParams as WindowManager.LayoutParams
        // This replaces the whole flag set with dim-behind, and 0.05 darkens the background only
        // faintly.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.05f
        mWindowManager.updateViewLayout(container, params)
    }


}
