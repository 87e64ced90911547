/*
 * Builds a drop-down popup that lists question types as stacked text rows separated by thin
 * dividers and remembers which type is selected. setData rebuilds the rows from the given list and
 * marks the selected one in bold; select only stores a type, so it takes effect on the next
 * setData. Clicking a row updates the stored type, calls the listener and moves the bold selected
 * state to that row. After the popup is shown, the show methods centre it under the anchor and dim
 * the window behind it.
 */
package com.renvivex.eclass.studentzone.ui.widget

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

class QuestionsPopupWindow(val context: Context) : PopupWindow(context) {
    /**
     * Matched against each row's uid in setData; null means the first row is selected.
     */
    private var selectType: QuestionsVO.Type? = null
    /**
     * Points to the row that is currently highlighted, so that a click can clear it without
     * scanning the other rows.
     */
    private var selectView: TextView? = null
    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private var listener: ((QuestionsVO.Type) -> Unit)? = null

    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        width = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_width)
        height = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_height)

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = ResourcesCompat.getDrawable(resources, R.drawable.bg_popup_window,null)
            // Keeps the vertical padding set through the background but removes the horizontal
            // padding, so that rows and dividers reach the edges.
            setPadding(0, paddingTop, 0, paddingBottom)
        }
        contentView = root
    }

    fun setData(data: List<QuestionsVO.Type>) {
        val container = contentView as LinearLayout
        container.removeAllViews()
        val padding = context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_padding)
        val cnt = data.size
        for (i in 0 until cnt) {
            val item = TextView(context).apply {
                setBackgroundResource(
                    when (i) {
                        0 -> R.drawable.selector_wrong_popup_window_item_top_bg
                        // With a single item, i is 0 and the first branch wins, so that row gets
                        // the top background.
                        cnt - 1 -> R.drawable.selector_wrong_popup_window_item_bottom_bg
                        else -> R.drawable.selector_wrong_popup_window_item_bg
                    }
                )
                tag = data[i].uid
                text = data[i].typeName
                includeFontPadding = false
                // A stored type whose uid matches no entry leaves every row unselected.
                isSelected = selectType?.uid == data[i].uid || (selectType == null && i == 0)
                if(isSelected) {
                    selectView = this
                    paint?.isFakeBoldText = true
                }
                setTextColor(ResourcesCompat.getColorStateList(resources,
                    R.color.mistake_filter_item_text_color,
                    null))
                setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_dialog))
                val padV =
                    context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_v)
                val padH =
                    context.resources.getDimensionPixelSize(R.dimen.mistake_all_reason_popup_window_item_padding_H) + padding

                setPadding(padH, padV, padH, padV)
                setOnClickListener {
                    selectType = data[i]
                    listener?.invoke(data[i])
                    // The old row is cleared before this row is marked; if the same row is clicked
                    // again, it ends up selected.
                    selectView?.isSelected = false
                    selectView?.paint?.isFakeBoldText = false
                    selectView = this
                    selectView?.isSelected = true
                    selectView?.paint?.isFakeBoldText = true
                }
            }
            container.addView(item)
            // Dividers go only between rows, so cnt rows get cnt minus 1 dividers, each 1 pixel
            // high.
            if (i != cnt - 1) {
                val v = View(context).apply {
                    setBackgroundColor(ResourcesCompat.getColor(resources, R.color.divider, null))
                }
                container.addView(v, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1).apply {
                    marginStart = padding
                    marginEnd = padding
                })
            }
        }
    }

    fun showAsCenterDropDown(anchor: View?, yOffset: Int = 0) {
        // The x offset is half of the width difference, made negative. For example, a popup 300
        // wide and an anchor 100 wide give -100, which centres the popup on the anchor; a null
        // anchor counts as width 0.
        super.showAsDropDown(anchor, (width - (anchor?.width ?: 0)) / -2, yOffset)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // On API 23+ the content view is wrapped once more below the popup's root view
        val popupView = if (Build.VERSION.SDK_INT >= 23) {
            contentView.parent.parent as View
        } else {
            contentView.parent as View
        }
        val param = popupView.layoutParams as WindowManager.LayoutParams
        // The flags are replaced by FLAG_DIM_BEHIND rather than combined with it, and the layout
        // is then pushed to the window manager so that the light dim takes effect on the popup
        // already shown.
        param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        param.dimAmount = 0.05f
        windowManager.updateViewLayout(popupView, param)
    }

    fun select(questionType: QuestionsVO.Type?) {
        selectType = questionType
    }

    fun setOnItemClickListener(listener: (QuestionsVO.Type) -> Unit) {
        this.listener = listener
    }

    /**
     * True when there is no content view or when the content is a ViewGroup with no rows; a
     * content view that is not a ViewGroup counts as not empty.
     */
    fun isEmpty(): Boolean {
        return contentView?.let {
            if (it is ViewGroup) {
                return it.childCount == 0
            }
            return false
        } ?: true
    }

}
