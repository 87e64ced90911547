/*
 * A focusable dropdown that lists question types as selectable text rows, separated by inset
 * dividers. Tapping a row stores it as the selected type, reports it to the listener, bolds it and
 * un-bolds the previously selected row. populateTypes rebuilds the rows and reads selectedType
 * while doing so, so setSelectedType must run before it for a preselection to appear; with no
 * selection, the first row is selected. showAsDropDownCentered centres the popup under its anchor,
 * and the overridden showAsDropDown then dims the screen behind the popup.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

class QuestionsPopupWindow(@Suppress("CanBeParameter") private val context: Context) : PopupWindow(context) {
    /**
     * Null means nothing has been chosen, and populateTypes then preselects the first row.
     */
    private var selectedType: QuestionsVO.Type? = null
    private val windowManager: WindowManager
    /**
     * The row currently highlighted. It is kept so its selected state and bold text can be cleared
     * when another row is tapped.
     */
    private var selectedView: TextView? = null
    private var listener: ((QuestionsVO.Type) -> Unit)? = null

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_width)
        height = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_height)
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.background = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_popup_window, null)
        // Horizontal padding is removed while the background's vertical padding is kept, so row
        // backgrounds reach the edges. The side inset comes from spaceWidth instead.
        linearLayout.setPadding(0, linearLayout.paddingTop, 0, linearLayout.paddingBottom)
        contentView = linearLayout
    }

    fun populateTypes(data: List<QuestionsVO.Type>) {
        val linearLayout = (contentView as LinearLayout)
        // The old rows are cleared first, so repeated calls replace the list rather than append to
        // it.
        linearLayout.removeAllViews()
        val spaceWidth = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_padding)
        data.forEachIndexed { index, type ->
            val textView =  TextView(context)
            // The first row gets the top background and the last gets the bottom one. With a
            // single type, index 0 matches first, so that row gets the top background.
            textView.setBackgroundResource(when(index) {
                0 -> R.drawable.selector_wrong_popup_window_item_top_bg
                data.size - 1 -> R.drawable.selector_wrong_popup_window_item_bottom_bg
                else -> R.drawable.selector_wrong_popup_window_item_bg
            })
            textView.tag = type.uid
            textView.text = type.typeName
            textView.includeFontPadding = false
            // Matching is by uid. If a selected type is set but no uid matches, no row starts
            // selected.
            textView.isSelected = if (selectedType == null) index == 0 else type.uid == selectedType?.uid
            if (textView.isSelected) {
                selectedView = textView
                selectedView?.paint?.isFakeBoldText = true
            }
            textView.setTextColor(ResourcesCompat.getColorStateList(context.resources, R.color.mistake_filter_item_text_color, null))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_dialog))
            val paddingV = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_v)
            // The outer space is added to the horizontal padding, so the text lines up with the
            // inset dividers.
            val paddingH = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_H) + spaceWidth
            textView.setPadding(paddingH, paddingV, paddingH, paddingV)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener receives the type before the highlight moves to the tapped row.
                    selectedType = data[index]
                    listener?.let {
                        it(data[index])
                    }
                    selectedView?.isSelected = false
                    selectedView?.paint?.isFakeBoldText = false
                    selectedView = textView
                    selectedView?.isSelected = true
                    selectedView?.paint?.isFakeBoldText = true
                }
            })
            linearLayout.addView(textView)
            // 加分割线！
            if (index != data.size - 1) {
                val view = View(context)
                view.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.divider, null))
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                lp.marginStart = spaceWidth
                lp.marginEnd = spaceWidth
                linearLayout.addView(view, lp)
            }
        }
    }

    fun showAsDropDownCentered(anchorView: View?, yOffset: Int) {
        // Minus half the width difference centres the popup. Example: popup 300, anchor 100 gives
        // (300-100)/-2 = -100, so the popup starts 100px left of the anchor. A null anchor counts
        // as width 0.
        val centerXOffset = (this.width - (anchorView?.width ?: 0)) / -2
        super.showAsDropDown(anchorView, centerXOffset, yOffset)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        val container: View
        // The window root is taken as the content's grandparent on API 23 and above, and as its
        // direct parent below that. Its layout params are the window's WindowManager.LayoutParams.
        if (Build.VERSION.SDK_INT >= 23) {
            container = contentView.parent.parent as View
        } else {
            container = contentView.parent as View
        }
        val params = container.layoutParams as WindowManager.LayoutParams
        // 背景变暗
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // 修改透明度
        params.dimAmount = 0.05f
        // This pushes the changed params to the window that is already showing, so it must follow
        // super.showAsDropDown.
        windowManager.updateViewLayout(container, params)
    }

    fun setSelectedType(type: QuestionsVO.Type?) {
        // The value is only stored. Rows already shown are not re-highlighted until populateTypes
        // runs again.
        this.selectedType = type
    }

    fun isEmpty(): Boolean {
        // Returns true when there is no content or the content is a ViewGroup with no children.
        // Before any populateTypes call, the LinearLayout from init is empty, so this returns
        // true.
        return if (contentView == null) {
            true
        } else {
            if (contentView is ViewGroup) {
                val viewGroup = contentView as ViewGroup
                viewGroup.childCount == 0
            } else {
                false
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setListener(listener: (QuestionsVO.Type) -> Unit) {
        this.listener = listener
    }
}
