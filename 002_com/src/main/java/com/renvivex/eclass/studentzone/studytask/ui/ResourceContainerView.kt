/*
 * Keeps a card at a fixed aspect ratio by deriving its exact height from the width offered in
 * onMeasure.
 */
package com.renvivex.eclass.studentzone.studytask.ui

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View

class ResourceContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpecTemp = widthMeasureSpec
        // Height is width × 31 / 55 in integer math, so a 550 px width gives 310 px; the parent's
        // height spec is ignored.
        val height = View.MeasureSpec.getSize(widthMeasureSpecTemp) * 31 / 55
        var heightMeasureSpecTemp = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpecTemp, heightMeasureSpecTemp)
    }
}
