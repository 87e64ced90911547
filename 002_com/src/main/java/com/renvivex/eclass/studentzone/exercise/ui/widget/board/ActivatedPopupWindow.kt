/*
 * Shows a text label in a transparent, unfocusable popup centered above an anchor view, then
 * closes it after 2.5 seconds. A separate Paint measures the text so the horizontal offset can
 * center it.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivatedPopupWindow(private val context: Context, private val text: String) : PopupWindow(context) {
    private val textView: TextView = TextView(context).apply {
        background = null
        textSize = 13.33f
        setTextColor(context.resources.getColor(R.color.textPrimary))
        setText(text)
    }
    /**
     * Only measures text: sp2px turns the TextView's 13.33 sp into pixels, so the measured width
     * matches what the TextView draws.
     */
    private val paint = Paint().apply {
        textSize = DensityUtils.sp2px(context, 13.33f).toFloat()
    }

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = textView
    }

    override fun showAsDropDown(anchor: View?) {
        // 计算x坐标，使其相对于anchor居中
        val offsetX = ((anchor?.width ?: 0) - paint.measureText(text)) / 2
        // showAsDropDown starts at the anchor's bottom edge, so lifting by the anchor height plus
        // 24 dp puts the label above it; a 40 px anchor at density 2 gives -(48 + 40) = -88.
        val offsetY = -(DensityUtils.dp2px(context, 24f) + (anchor?.height ?: 0))
        
        isFocusable = false
        update()
        super.showAsDropDown(anchor, offsetX.toInt(), offsetY)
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
