/*
 * Drop-down menu, 140dp wide, whose content is a vertical LinearLayout rebuilt from an array of
 * strings. showItems creates one centred TextView per entry, with separate backgrounds for the
 * first, last and middle items, thin dividers between them, and bold text on the selected entry.
 * Tapping an entry dismisses the popup, reports its index to the listener from setListener, and
 * moves the selected state and bold text to that entry. showAtAnchor centres the popup under an
 * anchor, and the showAsDropDown override dims the screen behind it whenever it is shown.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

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

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R

class DownwardPopupWindow(private val context: Context) : PopupWindow(context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private var selectedView: TextView? = null
    private var listener: ((Int) -> Unit)? = null

    init {
        isFocusable = true
        // A transparent background lets the rounded background set on the content layout show
        // through.
        setBackgroundDrawable(ColorDrawable(0))
        width = DensityUtils.dp2px(context, 140f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置PopupWindow的contentView
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.background =
            ResourcesCompat.getDrawable(context.resources, R.drawable.bg_popup_window, null)
        // Keeps the vertical padding from the background drawable but clears the horizontal
        // padding, so items and dividers reach the edges.
        layout.setPadding(0, layout.paddingTop, 0, layout.paddingBottom)
        contentView = layout
    }

    fun showItems(data: Array<String>, selectedIndex: Int) {
        val layout = contentView as LinearLayout
        // Previous items are removed, so each call shows only the given data.
        layout.removeAllViews()
        val dividerPadding =
            context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_padding)

        val size = data.size
        data.forEachIndexed { index, text ->
            val textView = TextView(context)
            textView.setBackgroundResource(
                when (index) {
                    // Index 0 is checked first, so a single-item list gets the top background.
                    0 -> R.drawable.selector_wrong_popup_window_item_top_bg
                    size - 1 -> R.drawable.selector_wrong_popup_window_item_bottom_bg
                    else -> R.drawable.selector_wrong_popup_window_item_bg
                }
            )
            textView.text = text
            textView.gravity = Gravity.CENTER
            textView.includeFontPadding = false
            // A selectedIndex outside the array's range leaves every item unselected.
            textView.isSelected = selectedIndex == index
            if (textView.isSelected) {
                selectedView = textView
                textView.paint.isFakeBoldText = true
            }
            textView.setTextColor(
                ResourcesCompat.getColorStateList(
                    context.resources,
                    R.color.mistake_filter_item_text_color,
                    null
                )
            )
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.text_dialog)
            )
            val textPaddingV = context.resources.getDimensionPixelSize(
                R.dimen.mistake_all_reason_popup_window_item_padding_v
            )
            // Adding dividerPadding to the text padding keeps the text inset beyond the divider
            // margins.
            val textPadding = DensityUtils.dp2px(context, 17.33f) + dividerPadding
            textView.setPadding(textPadding, textPaddingV, textPadding, textPaddingV)
            textView.setOnClickListener {
                // The popup is dismissed before the listener runs, and the selection is moved
                // afterwards.
                dismiss()
                listener?.invoke(index)
                selectedView?.isSelected = false
                selectedView?.paint?.isFakeBoldText = false
                selectedView = textView
                selectedView?.isSelected = true
                selectedView?.paint?.isFakeBoldText = true
            }
            layout.addView(textView)

            // Dividers go only between items, never after the last.
            if (index != size - 1) {
                //添加divider
                val divider = View(context)
                divider.setBackgroundColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.divider,
                        null
                    )
                )
                // Dividers are 1 pixel high and span the width minus the margins on each side.
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                params.marginStart = dividerPadding
                params.marginEnd = dividerPadding
                layout.addView(divider, params)
            }

        }
    }

    fun showAtAnchor(anchor: View?, offsetY: Int = 0) {
        // Offset (width − anchorWidth) / −2 centres the popup under the anchor; for a 420px popup
        // over a 200px anchor it is −110. The three-argument call reaches the four-argument
        // override below, so dimming still applies.
        super.showAsDropDown(anchor, (width - (anchor?.width ?: 0)) / -2, offsetY)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        //设置背景透明度
        val popupView = (if (Build.VERSION.SDK_INT >= 23) {
            contentView.parent.parent
        } else {
            contentView.parent
        }) as View
        val layoutParams = popupView.layoutParams as WindowManager.LayoutParams
        // Assigning the flag replaces the window's existing flags with FLAG_DIM_BEHIND, and
        // dimAmount 0.05 makes the dimming very light.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.05f
        windowManager.updateViewLayout(popupView, layoutParams)
    }

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

}
