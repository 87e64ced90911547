/*
 * Arranges added views into rows like wrapped text: the view itself is a vertical LinearLayout and
 * each row is a horizontal LinearLayout child. addItem records each view in views and, on a posted
 * task, measures its width and appends it to the current row if it fits within this view's width,
 * otherwise starts a new row through createLine. relayout discards all rows and rebuilds them from
 * views in insertion order, so items added earlier are laid out again. lineWidth and currentLine
 * are shared by both paths and describe the row currently being filled.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R

class AutoLineFeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0 ) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface ItemClickListener

    interface IContentView

    private var spacing = 0
    private var lineWidth = 0
    private var currentLine: LinearLayout? = null
    private var textView: TextView? = null
    private var itemClickListener: ItemClickListener? = null
    private var contentView:IContentView? = null

    var hasClickEffect:Boolean=true

    private val views = mutableListOf<View?>()//记录所有已添加的元素
    private var clickable=true//是否可点击

    init {
        init()
    }

    private fun init() {
        orientation = VERTICAL
        spacing = DensityUtils.dp2px(context, 9.33f)
        textView = TextView(context)
        textView?.textSize = 16f
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Uses the width declared in the view's layout params plus horizontal margins, not a measured
     * width, so the params must be set before the view is added.
     */
    private fun measureWidth(view: View): Int {
        val marginLayoutParams = view.layoutParams as? MarginLayoutParams
        val leftMargin = marginLayoutParams?.leftMargin ?: 0
        val rightMargin = marginLayoutParams?.rightMargin ?: 0
        return view.layoutParams.width + leftMargin + rightMargin
    }

    /**
     * Measures the text with the view's own paint and adds margins; padding is not counted.
     */
    private fun measureTextWidth(view: TextView): Int {
        val marginLayoutParams = view.layoutParams as? MarginLayoutParams
        val leftMargin = marginLayoutParams?.leftMargin ?: 0
        val rightMargin = marginLayoutParams?.rightMargin ?: 0
        return (view.paint.measureText(view.text as String) + leftMargin + rightMargin).toInt()
    }


    /**
     * 增加Item
     */
    fun addItem(view: View, listener: ItemClickListener?=null) {
        views.add(view)
        // Posting defers placement until this view has been laid out, so width is known, and
        // queued items are placed in call order.
        post {
            // Each call replaces the stored listener with the one passed here, including null.
            itemClickListener=listener
            val totalWidth =
                if (view is TextView) measureTextWidth(view) else measureWidth(view)
            // lineWidth of 0 means no row is being filled, which forces a new row for the first
            // item. Example: width 300, lineWidth 200, item 80 gives 280 and joins the row; a
            // following item of 40 would give 320, so it opens a new row with lineWidth 40.
            if (lineWidth != 0 && lineWidth + totalWidth <= width) {
                currentLine!!.addView(view)
                lineWidth += totalWidth
            } else {
                createLine()
                currentLine!!.addView(view)
                lineWidth = totalWidth
            }


        }
    }

    /**
     * 重新布局
     */

    fun relayout(listener: ItemClickListener?) {
        post {
            itemClickListener=listener
            currentLine?.removeAllViews()//只删除最后一行元素
            lineWidth = 0


            // Removes every row, so each item can be re-parented below.
            removeAllViews()

            for (index in 0 until views.size) {
                val view=views[index]
                if (view != null) {
                    (view.parent as? ViewGroup)?.removeView(view)
                    val totalWidth = if (view is TextView) measureTextWidth(view) else measureWidth(
                        view
                    )

                    if (lineWidth != 0 && lineWidth + totalWidth <= width) {
                        currentLine!!.addView(view)
                        lineWidth += totalWidth
                    } else {
                        createLine()
                        val layoutParams = view.layoutParams as LayoutParams
                        // The first item of each row has its left margin cleared so rows start
                        // flush; totalWidth was computed before this change.
                        layoutParams.leftMargin = 0
                        currentLine!!.addView(view)
                        lineWidth = totalWidth
                    }
                }
            }
        }
    }

    private fun createLine() {
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // Only rows after the first get a top margin, which separates them from the row above.
        if (currentLine != null) {
            layoutParams.topMargin =
                resources.getDimensionPixelSize(R.dimen.navigation_indicator_width)
        }
        currentLine = LinearLayout(context)
        currentLine!!.orientation = HORIZONTAL
        currentLine!!.layoutParams = layoutParams
        addView(currentLine)
    }

    fun setContentView(iContentView: IContentView){
        this.contentView=iContentView
    }

    fun setOnclickListener(listener: ItemClickListener){
        this.itemClickListener=listener
    }

    /**
     * Only records the flag; the view's own clickable state is not changed here.
     */
    override fun setClickable(clickable: Boolean) {
        this.clickable=clickable
    }

}
