/*
 * Plain view that measures itself as a square, using the width spec's size as its height too,
 * whatever the height spec says.
 */
package com.renvivex.eclass.enow.capsule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class GalleryCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width)
    }

}
