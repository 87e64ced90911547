/*
 * Builds a focusable, wrap-sized popup whose content is a vertical layout holding a single line of
 * recommended-answer tip text. Showing it as a drop-down also adds a faint dim behind it. It does
 * this by editing the popup window's layout parameters through the WindowManager obtained at
 * construction.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class RecommendAnswerPopupWindow(val context: Context) : PopupWindow(context) {
    private val windowManager: WindowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {

        isFocusable = true
        // A fully transparent drawable, so only the content layout's own background drawable is
        // visible.
        setBackgroundDrawable(ColorDrawable(0x00000000))

        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.im_pop_black_up, null)
        // Zeroes the horizontal padding coming from the background drawable and keeps its top and
        // bottom padding; the text view supplies its own side spacing.
        contentLayout.setPadding(0, contentLayout.paddingTop, 0,
                contentLayout.paddingBottom)
        contentView = contentLayout

        val textView = TextView(context)
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
        textView.includeFontPadding=false
        textView.text = context.getString(R.string.recommend_answer_tip)
        val padding = context.resources
                .getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_v)
        // Side padding comes from a dimension resource, the top gap is 7 dp converted to pixels,
        // and the bottom padding is 0.
        textView.setPadding(padding,
                DensityUtils.dip2px(context, 7F),
                padding,
                0)
        contentLayout.addView(textView)

    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        // The super call must come first, because the window's root view exists only once the
        // popup is showing.
        super.showAsDropDown(anchor, xoff, yoff)
        val container: View
        // From API 23 the content sits inside an extra wrapper view, so the window root is its
        // grandparent; below that it is the direct parent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            container = contentView.parent as View
        } else {
            container = contentView.parent.parent as View
        }
        val p = container.layoutParams as WindowManager.LayoutParams
        // Assigning replaces any flags already set on the window rather than adding to them; a
        // dimAmount of 0.05 gives a very light dim.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.05f
        windowManager.updateViewLayout(container, p)
    }

}
