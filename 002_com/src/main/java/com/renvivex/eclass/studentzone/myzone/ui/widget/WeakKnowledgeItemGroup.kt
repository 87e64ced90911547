/*
 * Renders a row of bottom-aligned bar columns, one per WeakKnowledgeItemVO, and reports taps by
 * list position. Each setData call rebuilds the whole content: it clears the frame, fills a fresh
 * horizontal LinearLayout through buildItemView, and adds it centered at the bottom. Each item
 * view shows a percentage label, a colored bar and a knowledge label. Each item stores its list
 * index as its view id and uses this group as its click listener, so onClick can forward that
 * index to listener.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.roundedRect
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeItemVO

class WeakKnowledgeItemGroup @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0): FrameLayout(context, attributeSet, style), View.OnClickListener {

    companion object {
        /**
         * Percentage that maps to the full 100dp bar height; buildItemView scales every bar
         * against it.
         */
        private const val MAX = 60
        /**
         * Floor for the bar height, so a very small percentage still shows a visible stub.
         */
        private const val MIN_PERCENTAGE = 5
    }

    fun setData(data: List<WeakKnowledgeItemVO>) {
        removeAllViews()
        val group = LinearLayout(context)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        group.layoutParams = params

        data.forEachIndexed { index, weakKnowledgeItemVO ->
            group.addView(buildItemView(weakKnowledgeItemVO, index, MAX))
        }

        addView(group)
    }

    private fun buildItemView(voData: WeakKnowledgeItemVO, index: Int, max: Int): View {
        val view = View.inflate(context, R.layout.view_weak_point_button, null)
        val width = DensityUtils.dp2px(context, 154f)
        val params = LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        view.layoutParams = params
        view.findViewById<TextView>(R.id.weak_percentage_view).text = "${voData.percentage}%"

        val columnView = view.findViewById<View>(R.id.column_view)
        columnView.layoutParams.apply {
            // Height is 100dp in pixels times the clamped percentage divided by max, in integer
            // math with the multiply first. With max 60, 30% gives 50dp, and 2% is raised to 5,
            // giving one twelfth of 100dp.
            height = DensityUtils.dp2px(columnView.context, 100f) * (if (voData.percentage < MIN_PERCENTAGE) MIN_PERCENTAGE else voData.percentage)/ max
        }
        columnView.background = ColumnDrawable(voData.color)
        view.setOnClickListener(this)
        view.findViewById<TextView>(R.id.weak_knowledge_view).text = voData.knowledge
        // onClick reads this id back as the item's position in the data list passed to setData.
        view.id = index

        return view
    }

    var listener: IItemClickListener? = null

    override fun onClick(v: View?) {
        if (v != null) {
            listener?.onClick(v.id)
        }
    }

    interface IItemClickListener {
        fun onClick(position: Int)
    }

    internal inner class ColumnDrawable(color: Int) : Drawable() {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.color = color
            paint.style = Paint.Style.FILL
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
        }

        override fun getOpacity(): Int = PixelFormat.UNKNOWN

        override fun draw(canvas: Canvas?) {
            if (canvas != null) {
                // The radius is half the width on the two top corners only, which gives the bar a
                // semicircular top and a square base.
                val path = roundedRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), bounds.width() / 2f, bounds.width() / 2f, leftTop = true, rightTop = true, leftBottom = false, rightBottom = false)
                canvas.drawPath(path, paint)
            }
        }
    }
}
