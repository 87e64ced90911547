/*
 * A focusable popup with a transparent window background that shows a message in white text inside
 * a vertical LinearLayout drawn with the resId drawable. The constructor builds only the empty
 * container. setMessage puts a single TextView capped at maxLines into it and returns the popup
 * for chaining, so it must be called before the popup is shown. The four-argument showAsDropDown
 * shows the popup and then lightly dims the screen behind it by changing the popup window's layout
 * params.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.graphics.Color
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
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R

class QueryTipPopWindow @JvmOverloads constructor(private val context: Context, private val maxLines:Int =2,resId:Int =R.drawable.im_pop_black_up) : PopupWindow(context){
    private val windowManager:WindowManager
    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        setFocusable(true)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = ResourcesCompat.getDrawable(resources, resId, null)
            val paddingVertical = context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_vertical)
            val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_horizontal)
            val paddingArrow = context.resources.getDimensionPixelSize(R.dimen.study_status_guide_popup_window_padding_arrow)
            // The left side gets the arrow padding on top of the horizontal padding, so it is
            // wider than the right by paddingArrow.
            setPadding(paddingHorizontal+paddingArrow, paddingVertical, paddingHorizontal, paddingVertical)
        }
        setContentView(linearLayout)
    }

    fun setMessage(msg:String):PopupWindow {
        val view = contentView as LinearLayout
        // Removes any earlier message, so repeated calls leave exactly one TextView.
        view.removeAllViews()
        TextView(context).apply {
            text = msg
            includeFontPadding = false
            setTextSize(16f)
            setLineSpacing(8f,1f)
            setPadding(0, DensityUtils.dp2px(context,16f),0,0)
            setTextColor(ContextCompat.getColor(context,R.color.white))
            // The qualified name is needed because inside apply a bare maxLines refers to the
            // TextView's own property.
            maxLines = this@QueryTipPopWindow.maxLines
            ellipsize = TextUtils.TruncateAt.END
            view.addView(this)
        }
        return this
    }
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity)

            val container: View
            // From API 23 the code takes the content's grandparent as the window root; below that
            // it takes the direct parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = contentView.parent.parent as View
            } else {
                container = contentView.parent as View
            }
            val p = container.layoutParams as WindowManager.LayoutParams
            // Assigning replaces all existing window flags with FLAG_DIM_BEHIND alone rather than
            // adding it. A dimAmount of 0.05 gives a very faint dim.
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.05f
            windowManager.updateViewLayout(container, p)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
