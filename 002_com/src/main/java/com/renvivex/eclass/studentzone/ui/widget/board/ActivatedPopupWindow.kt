/*
 * Shows a text label centred above an anchor view and dismisses it by itself 2.5 seconds later.
 */
package com.renvivex.eclass.studentzone.ui.widget.board

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivatedPopupWindow(private val context: Context, private val text: String) : PopupWindow(context) {

    private val textView: TextView = TextView(context).apply {
        background = null
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f)
        setTextColor(context.resources.getColor(R.color.textPrimary))
        setText(this@ActivatedPopupWindow.text)
    }

    /**
     * This uses the same text size as textView, so that measureText gives the label width used for
     * centring.
     */
    private val paint = Paint().apply {
        textSize = DensityUtils.sp2px(context, 13.33f).toFloat()
    }

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = textView
    }

    override fun showAsDropDown(anchor: View?) {
        // set anchor dropDown pos
        val x = ((anchor?.width ?: 0) - paint.measureText(text)) /2
        val y = - ((anchor?.height ?: 0) + DensityUtils.dip2px(context, 24f))

        isFocusable = false
        update()
        super.showAsDropDown(anchor, x.toInt(), y)

        // The dismiss runs on the main thread after the delay. Any exception it throws is printed
        // instead of propagating.
        GlobalScope.launch(Dispatchers.Main) {
            delay(2500)
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
