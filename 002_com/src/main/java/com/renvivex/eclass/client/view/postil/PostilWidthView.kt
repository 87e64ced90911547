/*
 * Draws a ring around a postil stroke-width choice. The ring starts transparent, takes the color
 * given by setColorAndSelected, and turns a fixed gray while selected.
 */
package com.renvivex.eclass.client.view.postil

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

class PostilWidthView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {
    private var selected: Boolean = false
    private var color = ContextCompat.getColor(context, R.color.transparent)
    val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = color
        // Selection overrides whatever color was set.
        if (selected) paint.color = ContextCompat.getColor(context, R.color.gray_af_4c)
        paint.style = Paint.Style.STROKE
        // Centered by width on both axes, with the radius pulled in by one dp so the stroke fits
        // inside the view.
        canvas?.drawCircle(width.toFloat() / 2, width.toFloat() / 2, (width / 2f) - DensityUtils.dip2px(context, 1f), paint)
    }

    fun setColorAndSelected(color: Int, selected: Boolean) {
        this.color = color
        this.selected = selected
        postInvalidate()
    }
}
