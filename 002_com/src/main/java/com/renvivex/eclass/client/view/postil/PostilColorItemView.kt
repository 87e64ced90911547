/*
 * Draws a filled color dot for a postil color choice, optionally outlined in gray. Nothing is
 * drawn until setItemState supplies a color. The radius is half the item radius dimension
 * resource, not a value derived from the view size.
 */
package com.renvivex.eclass.client.view.postil

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.client.R

class PostilColorItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {
    private var color: Int? = null
    private var selected: Boolean = false
    private var bordered: Boolean = false
    val radius = context.resources.getDimension(R.dimen.postil_recycler_item_radius) / 2
    val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        this@PostilColorItemView.color?.let {
            paint.color = it
            paint.style = Paint.Style.FILL
            val cx = width.toFloat() / 2
            // Width gives both center coordinates, which assumes a square view.
            canvas?.drawCircle(cx, cx, radius, paint)
            if (bordered) {
                // The border is stroked on the same radius as the fill, so it straddles the dot's
                // edge.
                paint.style = Paint.Style.STROKE
                paint.color = ContextCompat.getColor(context, R.color.gray_5)
                canvas?.drawCircle(cx, cx, radius, paint)
            }
        }
    }

    fun setItemState(color: Int, selected: Boolean, bordered: Boolean) {
        this.color = color
        this.selected = selected
        this.bordered = bordered
        // Uses postInvalidate, so this may be called from a non-UI thread.
        postInvalidate()
    }
}
