/*
 * Image view that slides under a row of tabs with a springy overshoot to mark the selected tab.
 * bindTabContainer must run before the first layout, because onLayout reads the container without
 * a null check and records each tab's center. Each layout shifts the view onto the selected tab
 * with offsetLeftAndRight. moveTo then animates translationX relative to that base offset.
 */
package com.renvivex.eclass.libexam.bannerdynamiceffect

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

class ElasticIndicator : ImageView {
    private var animator: ObjectAnimator? = null
    private var selectedIndex = 0
    /**
     * lastX, curX and targetX are absolute left positions. curX is the offset applied during
     * layout, so animator values are these positions minus curX.
     */
    private var lastX = 0
    private var curX = 0
    private var targetX = 0
    private var containerLeft = 0
    private var tabContainer: ViewGroup? = null
    /**
     * Stays false until the first onLayout finishes. After that, layoutIndicator reuses the
     * animator through moveTo instead of building a new one.
     */
    private var firstLayout = false
    private var tabCount = 2
    private val tabWidths: MutableList<Int> = ArrayList()
    private val tabCenterXs: MutableList<Int> = ArrayList()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindTabContainer(tabContainer: ViewGroup, selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        tabCount = tabContainer.childCount
        this.tabContainer = tabContainer
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = width
        containerLeft = tabContainer!!.left
        tabWidths.clear()
        tabCenterXs.clear()
        for (i in 0 until tabCount) {
            val tab = tabContainer!!.getChildAt(i)
            val tabW = tab.width
            tabWidths.add(tabW)
            // Left position that centers the indicator under tab i. For example, container left 0,
            // tab left 100, tab width 80 and indicator width 20 give 130.
            tabCenterXs.add(containerLeft + tab.left + tabW / 2 - w / 2)
        }
        layoutIndicator()
        firstLayout = true
    }

    private fun layoutIndicator() {
        lastX = tabCenterXs[selectedIndex]
        curX = lastX
        offsetLeftAndRight(curX)
        if (firstLayout) {
            moveTo(selectedIndex)
            return
        }
        // Created only on the first layout. Its 0-to-0 values are placeholders that moveTo
        // overwrites.
        animator = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f)
        animator?.setDuration(400)
        animator?.interpolator = SpringScaleInterpolator(0.65f)
    }

    fun moveTo(index: Int) {
        if (tabCenterXs.isEmpty()) return
        // The index must be below the bound tab count, or the list lookup throws.
        targetX = tabCenterXs[index]
        if (animator != null) {
            // With curX 130, moving to a tab at 250 runs translationX from 0 to 120 over 400 ms.
            animator?.setFloatValues((lastX - curX).toFloat(), (targetX - curX).toFloat())
        }
        animator?.start()
        selectedIndex = index
        lastX = targetX
    }

    companion object
}
