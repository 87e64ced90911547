/*
 * Slides an indicator image along a row of tabs so it centers on the selected tab, with a springy
 * overshoot. init must run first to supply the container and starting index. Each layout then
 * records the centering position for every tab, offsets the view to the current tab, and on the
 * first pass builds the animator. move animates translationX between recorded positions relative
 * to the last layout's position, and returns early until a layout has filled the lists.
 */
package com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

class ElasticIndicator @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attributeSet, defStyleAttr) {

    // 定义每个标签宽度的集合
    private val tabTextViewWidthList = mutableListOf<Int>()

    // 定义每个标签的中心距离左侧的距离集合
    private val tabTextViewCenterTranslationXList = mutableListOf<Int>()

    // Built with placeholder values 0 to 0; move rewrites both ends before each run.
    private var objectAnimator: ObjectAnimator? = null
    private var tabQuantity = 2
    // Position at the last layout. Animated values are relative to it because the view is already
    // offset there.
    private var originalTranslationX: Int = 0
    private var tabContainerLeftTranslationX: Int = 0
    private var currentTranslationX: Int = 0
    private var designatedTranslationX: Int = 0
    private var currentPosition = 0
    private var tabContainer: ViewGroup? = null
    private var hasLayout = false

    companion object {
        // 动画时间
        const val duration = 400
    }

    fun init(tabContainer: ViewGroup, startPosition: Int) {
        currentPosition = startPosition
        tabQuantity = tabContainer.childCount
        this.tabContainer = tabContainer
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        //获取指示图片宽度
        val indicatorWidth = this.width
        // tabContainer is set only by init, so a layout before init throws here.
        tabContainerLeftTranslationX = tabContainer!!.left
        tabTextViewWidthList.clear()
        tabTextViewCenterTranslationXList.clear()
        for (i in 0 until tabQuantity) {
            val tabView = tabContainer!!.getChildAt(i)
            val tabViewWidth = tabView.width
            tabTextViewWidthList.add(tabViewWidth)
            // Container left 20, tab left 100, tab width 80 and indicator width 40 give 20 + 100 +
            // 40 - 20 = 140.
            tabTextViewCenterTranslationXList.add(
                tabContainerLeftTranslationX + tabView.left + tabViewWidth / 2 - indicatorWidth / 2)
        }
        initAnimator()
        hasLayout = true
    }

    // 动画初始化
    private fun initAnimator() {
        currentTranslationX = tabTextViewCenterTranslationXList[currentPosition]
        originalTranslationX = currentTranslationX
        this.offsetLeftAndRight(originalTranslationX)
        // 已布局过则移动到当前位置，否则创建动画
        if (hasLayout) {
            // On later layouts the current and target positions are equal, so the animator runs 0
            // to 0 and clears translationX.
            move(currentPosition)
        } else {
            objectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, 0f)
            objectAnimator?.run {
                duration = Companion.duration.toLong()
                interpolator = SpringScaleInterpolator(0.65f)
            }
        }
    }

    // 实现导航条移动
    fun move(position: Int) {
        if (tabTextViewCenterTranslationXList.isEmpty()) {
            return
        }
        // position must index a tab counted in init.
        designatedTranslationX = tabTextViewCenterTranslationXList[position]
        // Original 140, current 140, target 260 animates translationX from 0 to 120.
        objectAnimator?.setFloatValues((currentTranslationX - originalTranslationX).toFloat(),
                                       (designatedTranslationX - originalTranslationX).toFloat())
        objectAnimator?.start()
        currentPosition = position
        // Updated at once, so a move made mid-animation starts from the last target.
        currentTranslationX = designatedTranslationX
    }

}
