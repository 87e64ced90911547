/*
 * Slides an image indicator along a row of tabs so it stays centered under the selected tab.
 * bindTabContainer must be called before the first layout, because onLayout reads the container
 * without a null check. Each layout recomputes the centered offset for every tab and shifts the
 * indicator to the selected one. animateToTab then springs translationX from the laid-out position
 * toward the target tab and records that tab as the new start.
 */
package com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

class ElasticIndicator @JvmOverloads constructor(context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  ImageView(context, attrs, defStyleAttr) {

  companion object

  private var selectedIndex = 0
  private var animator: ObjectAnimator? = null
  /**
   * startOffset is the offset of the last selected tab; currentOffset is the offset applied by the
   * latest layout.
   */
  private var startOffset = 0
  private var currentOffset = 0
  private var targetOffset = 0
  private var baseLeft = 0
  private var tabContainer: ViewGroup? = null
  private var laidOut = false
  /**
   * Default used only until bindTabContainer replaces it with the container's child count.
   */
  private var tabCount = 2

  private val tabWidths = mutableListOf<Int>()
  /**
   * Indicator left offset in pixels for each tab index, rebuilt on every layout.
   */
  private val tabOffsets = mutableListOf<Int>()

  fun bindTabContainer(tabContainer: ViewGroup, defaultIndex: Int) {
    selectedIndex = defaultIndex
    tabCount = tabContainer.childCount
    this.tabContainer = tabContainer
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)

    val indicatorWidth = this.width

    this.baseLeft = tabContainer!!.left

    tabWidths.clear()
    tabOffsets.clear()
    for (i in 0 until tabCount) {
      val childView = tabContainer!!.getChildAt(i)
      val tabWidth = childView.width
      tabWidths.add(tabWidth)

      // Example: container left 20, tab left 100, tab width 80, indicator width 40 give a center
      // of 160 and an offset of 140.
      val tabLeftOffset = baseLeft + childView.left
      val tabCenterOffset = tabLeftOffset + tabWidth / 2
      val indicatorOffset = tabCenterOffset - indicatorWidth / 2
      tabOffsets.add(indicatorOffset)
    }

    initIndicator()
    this.laidOut = true
  }

  private fun initIndicator() {
    this.startOffset = tabOffsets[this.selectedIndex]
    this.currentOffset = startOffset

    // Shifts the view by this amount from where super.onLayout placed it.
    offsetLeftAndRight(this.currentOffset)

    // On the first layout laidOut is still false, so only an animator with a zero range is
    // created. Later layouts replay animateToTab for the current selection.
    if (this.laidOut) {
      animateToTab(this.selectedIndex)
    } else {
      this.animator =
        ObjectAnimator.ofFloat(this, "translationX", 0f, 0f).apply {
          duration = 400
          interpolator = SpringScaleInterpolator(0.65f)
        }
    }
  }

  /**
   * Before the first layout the call is ignored, and an index outside the tab range throws from
   * the list lookup. Values are relative to currentOffset because translationX is added on top of
   * the layout shift: with current 140 and start 140, target 300 animates 0 to 160.
   */
  public fun animateToTab(index: Int) {
    if (tabOffsets.isEmpty()) {
      return
    }
    this.targetOffset = tabOffsets[index]
    this.animator?.setFloatValues((startOffset - currentOffset).toFloat(),
      (targetOffset - currentOffset).toFloat()
    )
    this.animator?.start()
    this.selectedIndex = index
    this.startOffset = targetOffset
  }
}
