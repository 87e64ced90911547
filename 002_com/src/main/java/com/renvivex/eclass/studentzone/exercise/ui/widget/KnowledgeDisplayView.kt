/*
 * Lays out strings as rounded chip TextViews. The chips are wrapped into horizontal rows stacked
 * vertically, and each chip's estimated width is compared with the view's width to decide when a
 * new row starts. Tapping a chip reports its index to the listener and, when hasClickEffect is
 * true, moves the highlight from the previously selected chip to the tapped one. The layout runs
 * inside post so that the view's width is available.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

class KnowledgeDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    var hasClickEffect: Boolean = true
    /**
     * The row currently being filled; createContainer replaces it with each new row.
     */
    private var container: LinearLayout? = null

    /**
     * Highlighted chip, reset to normal style when another chip is tapped.
     */
    private var selectedView: TextView? = null

    // 当前行已占用的宽度
    private var selectedIndex: Int = 0

    /**
     * Used only for measuring; its 16sp paint matches the chips' text size.
     */
    private var measureView: TextView? = null

    /**
     * Used both as the gap between chips in a row and as the bottom margin under each chip.
     */
    private var spacing: Int = 0

    private var itemClickListener: ItemClickListener? = null

    private var clickable: Boolean = true

    init {
        init()
    }

    fun setOnclickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Only stores the flag, and it applies only to chips created by later setData calls.
     */
    override fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    private fun init() {
        orientation = VERTICAL
        spacing = DensityUtils.dp2px(context, 21.33f)
        measureView = TextView(context)
        measureView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    fun setData(data: List<String>, selected: Int = -1, listener: ItemClickListener? = null) {
        // Deferred so that width holds the measured width when the rows are built.
        post {
            // A null listener keeps the one already set.
            if (listener != null) itemClickListener = listener
            container?.removeAllViews()
            selectedIndex = 0
            removeAllViews()
            for (index in 0 until data.size) {
                var item = data[index]
                // Empty strings are skipped, but index still advances, so reported positions match
                // the data list.
                if (item.isNotEmpty()) {
                    // One trailing ASCII or full-width colon is dropped.
                    if (item.last() == ':' || item.last() == '：') {
                        item = item.substring(0, item.length - 1)
                    }
                    val textWidth: Int = measureTextWidth(item)
                    // Zero means no row exists yet. Example: width 600, used 300, spacing 40. A
                    // 200-wide chip gives 540, which fits in the row; a 280-wide chip gives 620
                    // and starts a new row. A chip wider than the view still gets a row of its
                    // own.
                    if (selectedIndex == 0 || selectedIndex + textWidth + spacing > width) {
                        createContainer();
                        container!!.addView(createTextView(item, index, selected))
                        // The new row's used width starts at this chip's width.
                        selectedIndex = textWidth;
                    } else {
                        val childView = createTextView(item, index, selected)
                        val layoutParams = childView.layoutParams as LayoutParams
                        layoutParams.leftMargin = spacing;
                        container!!.addView(childView);
                        selectedIndex += textWidth + spacing;
                    }
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun createTextView(item: String, index: Int, selected: Int): TextView {
        val textView = TextView(context)
        textView.text = item
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // The chip matching selected starts highlighted and becomes selectedView.
        if (index == selected) {
            textView.setBackgroundResource(R.drawable.text_select_round_bg)
            textView.setTextColor(resources.getColor(R.color.white))
            selectedView = textView
        } else {
            textView.setTextColor(resources.getColor(R.color.primary))
            textView.setBackgroundResource(R.drawable.text_round_bg)
        }

        val padding = DensityUtils.dp2px(context, 10.67f)

        textView.setPadding(padding * 2, padding, padding * 2, padding)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = spacing;
        textView.layoutParams = layoutParams
        textView.setOnClickListener(OnClickListener {
            // The listener is called before the hasClickEffect check, so clicks are reported even
            // when the highlight does not move.
            itemClickListener?.onItemClick(index)
            if (!hasClickEffect) {
                return@OnClickListener
            }

            // Tapping the already highlighted chip just reapplies the highlight.
            selectedView?.let {
                it.setTextColor(resources.getColor(R.color.primary))
                it.setBackgroundResource(R.drawable.text_round_bg)
            };

            textView.setBackgroundResource(R.drawable.text_select_round_bg)
            textView.setTextColor(resources.getColor(R.color.white))
            selectedView = textView;
        })
        textView.setClickable(clickable)
        return textView;
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    private fun createContainer() {
        val context = getContext()
        container = LinearLayout(context)
        container!!.orientation = HORIZONTAL
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        container!!.layoutParams = layoutParams
        addView(container)
    }

    /**
     * Adds twice 21.33dp to the text width, roughly the chip's 2 × 10.67dp padding on each side.
     */
    private fun measureTextWidth(text: String): Int {
        val padding = DensityUtils.dp2px(context, 21.33f) * 2
        return (measureView!!.paint.measureText(text) + padding).toInt()
    }

}
