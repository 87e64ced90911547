/*
 * A focusable popup that shows one line of white tip text on a dark arrow background, sized to
 * wrap its content. The init block builds the layout in code. After showAsDropDown places the
 * popup, the override reaches the popup's root window view and turns on a light dim behind it.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

class RecommendAnswerPopupWindow(private val context: Context) : PopupWindow(context) {

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        isFocusable = true
        // Transparent window background, so only the layout's own drawable is visible.
        setBackgroundDrawable(ColorDrawable(0))

        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.background = ResourcesCompat.getDrawable(context.resources, R.drawable.im_pop_black_up, null)
        // Keeps the vertical padding taken from the background drawable and clears the sides,
        // leaving horizontal spacing to the text view.
        ll.setPadding(0, ll.paddingTop, 0, ll.paddingBottom)
        contentView = ll
        val tv = TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
            includeFontPadding = false
            text = context.getString(R.string.recommend_answer_tip)
        }
        val padding = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_v)
        // Text padding uses the same dimension on both sides, 7dp on top and none at the bottom.
        tv.setPadding(padding,DensityUtils.dp2px(context, 7f),padding,0)
        ll.addView(tv)
    }

    /**
     * Only this three-argument overload adds the dim, so other show calls leave it out.
     */
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        // From API 23 the content view sits one level deeper, so the window's root view is its
        // grandparent; below that it is the direct parent.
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
