/*
 * Draws a row of page indicator dots whose count, size and selected and unselected background
 * drawables come from XML attributes. The init block reads these attributes, then initView adds
 * pointCount ImageViews with the first one marked selected. setSelectItem later repaints every
 * dot, giving only the one at currentItem the selected background.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class ViewPagerPointerView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Default dot diameter of 5.33dp in pixels, used when the size attribute is absent.
     */
    private var size = DensityUtils.dp2px(context, 5.33f).toFloat()
    private var normalColor = R.drawable.bg_round_pointer_af
    private var checkColor = R.drawable.bg_round_pointer_af
    private var pointCount = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerPointerView)
        if(ta.hasValue(R.styleable.ViewPagerPointerView_size)) {
            size = ta.getDimension(R.styleable.ViewPagerPointerView_size, size)
        }

        if (ta.hasValue(R.styleable.ViewPagerPointerView_pointCount)) {
            // With no pointCount attribute the count stays 0 and no dots are created.
            pointCount = ta.getInt(R.styleable.ViewPagerPointerView_pointCount, 0)
        }

        if (ta.hasValue(R.styleable.ViewPagerPointerView_normalColor)) {
            normalColor = ta.getResourceId(R.styleable.ViewPagerPointerView_normalColor, normalColor)
        }

        if (ta.hasValue(R.styleable.ViewPagerPointerView_select_color)) {
            checkColor = ta.getResourceId(R.styleable.ViewPagerPointerView_select_color, checkColor)
        }
        ta.recycle()

        initView()
    }

    private fun initView() {
        if(pointCount > 0) {
            // All dots share one LayoutParams instance, and the 10 margins are raw pixels, not dp.
            val params = LinearLayout.LayoutParams(size.toInt(), size.toInt())
            params.leftMargin = 10
            params.rightMargin = 10
            for(i in 0 until pointCount) {
                val imageView = ImageView(context)
                imageView.layoutParams = params
                if(i == 0) {
                    imageView.setBackgroundResource(checkColor)
                } else {
                    imageView.setBackgroundResource(normalColor)
                }
                addView(imageView, i)
            }
        }
    }

    /**
     * An index outside 0 until pointCount leaves every dot unselected.
     */
    fun setSelectItem(currentItem:Int) {
        if(pointCount > 0) {
            for(i in 0 until pointCount) {
                (getChildAt(i) as ImageView).apply {
                    if(i == currentItem) {
                        setBackgroundResource(checkColor)
                    } else {
                        setBackgroundResource(normalColor)
                    }
                }
            }
        }
    }
}
