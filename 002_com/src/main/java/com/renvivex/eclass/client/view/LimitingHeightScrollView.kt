/*
 * A ScrollView that ignores the height limit passed in by its parent and measures itself at most
 * maxHeight pixels tall, so it grows with its content up to that height and scrolls beyond it.
 * maxHeight comes from the maxHeight XML attribute when the two-argument constructor is used, and
 * otherwise stays at 336 px.
 */
package com.renvivex.eclass.client.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.renvivex.eclass.client.R

class LimitingHeightScrollView : ScrollView {

    private val defaultMaxHeight = 336

    constructor(context: Context) : super(context) {
        storeContext(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        storeContext(context)
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.LimitingHeightScrollView
        )
        // The default is used as a pixel size when the attribute is missing.
        maxHeight = array.getDimensionPixelSize(
            R.styleable.LimitingHeightScrollView_maxHeight,
            defaultMaxHeight
        )
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        storeContext(context)
    }

    private lateinit var context: Context
    /**
     * This initializer runs before any secondary constructor body, so the value read from
     * attributes above is not overwritten.
     */
    private var maxHeight = defaultMaxHeight

    private fun storeContext(context: Context) {
        this.context = context
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        try {
            // Replaces the parent's spec with AT_MOST maxHeight, so a parent that offers more
            // space still cannot make this taller than maxHeight.
            heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(
                    maxHeight,
                    View.MeasureSpec.AT_MOST
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
