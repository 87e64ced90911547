/*
 * Builds a focusable popup that drops down under an anchor view and lists strings as selectable
 * rows. setData rebuilds the rows, marks one row as selected and separates rows with inset
 * dividers. Clicking a row closes the popup, reports its index to the listener and moves the
 * selection highlight. Showing the popup also dims the screen behind it by adjusting the popup's
 * window parameters through the WindowManager.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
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

/**
 * 向下弹出
 */
class DownwardPopupWindow constructor(val context: Context) : PopupWindow(context) {

    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * The row currently shown as selected; it is null if the selection index matched no row.
     */
    private var selectView: TextView? = null
    /**
     * Defaults to a no-op, so clicks before setOnItemClickListener is called only close the popup.
     */
    private var listener: (Int) -> Unit = {}

    init {
        isFocusable = true
        // A background must be set for the popup to close when the user touches outside it; a
        // transparent color gives that without covering the rounded content background.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        width = DensityUtils.dip2px(context, 140f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background =
                ResourcesCompat.getDrawable(context.resources, R.drawable.bg_popup_window, null)
            // Horizontal padding is cleared so that rows and dividers reach the edges, while the
            // background's vertical padding is kept.
            setPadding(0, paddingTop, 0, paddingBottom)
        }
    }

    fun setData(data: Array<String>, selection: Int = 0) {
        val linearLayout = contentView as LinearLayout
        linearLayout.removeAllViews()
        val paddingH =
            context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_padding)
        // For empty data lastIndex is -1, so no rows are added and isEmpty then returns true.
        val lastIndex = data.size - 1
        for (i in data.indices) {
            TextView(context).apply {
                setBackgroundResource(
                    when (i) {
                        0 -> R.drawable.selector_wrong_popup_window_item_top_bg
                        lastIndex -> R.drawable.selector_wrong_popup_window_item_bottom_bg
                        else -> R.drawable.selector_wrong_popup_window_item_bg
                    }
                )
                text = data[i]
                gravity = Gravity.CENTER
                includeFontPadding = false
                setSelected(selection == i)
                if (isSelected) {
                    selectView = this
                    paint.isFakeBoldText = true
                }
                setTextColor(
                    ResourcesCompat.getColorStateList(
                        context.resources,
                        R.color.mistake_filter_item_text_color,
                        null
                    )
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_dialog))
                val paddingV = context.resources
                    .getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_v)
                // Row text is inset 17.33dp further than the dividers.
                val finalPadding = paddingH + DensityUtils.dip2px(context, 17.33f)
                setPadding(finalPadding, paddingV, finalPadding, paddingV)
                setOnClickListener {
                    dismiss()
                    // The listener runs before the highlight moves, so inside the callback
                    // selectView still points to the previously selected row.
                    listener(i)
                    selectView?.run {
                        isSelected = false
                        paint.isFakeBoldText = false
                    }
                    selectView = this
                    selectView?.run {
                        isSelected = true
                        paint.isFakeBoldText = true
                    }
                }
            }.also { linearLayout.addView(it) }

            if (i != lastIndex) {
                View(context).apply {
                    setBackgroundColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.divider,
                            null
                        )
                    )
                }.also {
                    // Dividers are 1px tall and are inset by paddingH on both sides.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                    )
                    params.marginStart = paddingH
                    params.marginEnd = paddingH
                    linearLayout.addView(it, params)
                }
            }
        }
    }

    /**
     * 显示在中心
     */
    fun showAsCenterDropDown(anchor: View?, yOffset: Int = 0) {
        // Centers the popup horizontally under the anchor: for a 420px popup and a 300px anchor,
        // xoff = -(420 - 300) / 2 = -60. A null anchor is treated as 0 wide. The three-argument
        // platform call forwards to the four-argument override below, so dimming applies here too.
        super.showAsDropDown(anchor, -(width - (anchor?.width ?: 0)) / 2, yOffset)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // The window root sits two parents above the content view from API 23 on and one parent
        // above it on earlier versions.
        val v: View = if (Build.VERSION.SDK_INT >= 23) {
            contentView.parent.parent as View
        } else {
            contentView.parent as View
        }
        val p = v.layoutParams as WindowManager.LayoutParams
        // Assigning the flag replaces all existing window flags rather than adding one.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.05f
        windowManager.updateViewLayout(v, p)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun isEmpty(): Boolean {
        return contentView == null || (contentView as? ViewGroup)?.childCount == 0
    }
}
