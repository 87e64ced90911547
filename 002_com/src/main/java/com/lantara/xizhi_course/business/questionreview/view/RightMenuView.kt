/*
 * Right-side menu of three clickable entries that widens its container and fades in the labels
 * when an entry opens, then narrows again when the open entry is clicked a second time or is
 * closed from outside. The lists are filled in the same order in init, so one position selects a
 * menu's container, icon view, highlighted icon and normal icon. mActiveMenuIndex holds the open
 * entry. activateMenu and deactiveMenu update it, notify the listener and repaint every icon.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cc.ibooker.richtext.DensityUtil

import com.lantara.xizhi_course.R

/**
 * 右侧菜单view
 * 1、点击菜单时，展开/收起容器宽度并渐变文字透明度
 * 2、点击菜单时，高亮对应图标并通知监听
 */
class RightMenuView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // 正在展开的菜单下标，-1-收起状态
    private var mActiveMenuIndex = -1

    private val mMenuViews = mutableListOf<View>()
    private val mMenuIvs = mutableListOf<ImageView>()

    private val mActiveIcons = mutableListOf<Int>()
    private val mInactiveIcons = mutableListOf<Int>()

    /**
     * Holds four labels, one more than the menus, so the all-pics label also fades with the
     * animation even though it has no click handler here.
     */
    private val mTvList = ArrayList<TextView>()

    private var mListener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.xizhi_topic_topic_fragment_right_menu_view,
            this,
            true
        )
        mMenuViews.add(findViewById<FrameLayout>(R.id.layout_review))
        mMenuViews.add(findViewById<FrameLayout>(R.id.layout_problems_pattern))
        mMenuViews.add(findViewById<FrameLayout>(R.id.layout_knowledge_points))

        mMenuIvs.add(findViewById<ImageView>(R.id.iv_review))
        mMenuIvs.add(findViewById<ImageView>(R.id.iv_problems_pattern))
        mMenuIvs.add(findViewById<ImageView>(R.id.iv_knowledge_points))

        mActiveIcons.add(R.mipmap.xizhi_topic_icon_review_highlight)
        mActiveIcons.add(R.mipmap.xizhi_topic_icon_problems_pattern_highlight)
        mActiveIcons.add(R.mipmap.xizhi_topic_icon_knowledge_points_highlight)

        mInactiveIcons.add(R.mipmap.xizhi_topic_icon_review_normal)
        mInactiveIcons.add(R.mipmap.xizhi_topic_icon_problems_pattern_normal)
        mInactiveIcons.add(R.mipmap.xizhi_topic_icon_knowledge_points_normal)

        mTvList.add(findViewById(R.id.tv_review))
        mTvList.add(findViewById(R.id.tv_problems_pattern))
        mTvList.add(findViewById(R.id.tv_knowledge_points))
        mTvList.add(findViewById(R.id.tv_all_pics))

        mMenuViews.forEachIndexed { index, view ->
            view.setOnClickListener { onMenuClick(index) }
        }
    }

    /**
     * 设置点击监听
     * @param listener Listener 点击监听
     */
    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * 设置菜单点击
     * @param index Int 菜单下标
     */
    private fun onMenuClick(index: Int) {
        // 菜单已展开
        if (mActiveMenuIndex == index) {
            deactiveMenu()
        } else {
            activateMenu(index)
        }
    }

    /**
     * 设置menu状态为选中状态
     * @param index Int
     */
    fun activateMenu(index: Int) {
        // The container expands only when coming from the collapsed state. Switching straight from
        // one open menu to another keeps the width and only moves the highlight.
        if (mActiveMenuIndex == -1) {
            showExpandAnim()
        }
        // index must be 0, 1 or 2, the positions filled in init, or mMenuViews[index] throws.
        mActiveMenuIndex = index
        mListener?.onMenuActivate(index, mMenuViews[index])
        highlightIcon(index)
    }


    /**
     * 取消所有menu状态
     */
    fun deactiveMenu() {
        showExpandAnim(true)
        mActiveMenuIndex = -1
        mListener?.onMenuDeactivate()
        // With -1 no position matches, so every icon falls back to its normal resource.
        highlightIcon(mActiveMenuIndex)
    }

    private fun highlightIcon(index: Int) {
        mMenuIvs.forEachIndexed { position, iv ->
            val targetArray = if (index == position) mActiveIcons else mInactiveIcons
            iv.setImageResource(targetArray[position])
        }
    }

    /**
     * These are lazy because the pixel values need the context's density. The width runs from 45dp
     * at fraction 0 to 105dp at fraction 1, for example 75dp at 0.5.
     */
    private val mContainerMinWidth by lazy { DensityUtil.dp2px(context, 45F) }
    private val mContainerWidthDifference by lazy { DensityUtil.dp2px(context, 60F) }

    /**
     * 展示结果展开的动画
     * @param isExpand Boolean true，表示已关闭，false，表示正在展开
     */
    private fun showExpandAnim(isExpand: Boolean = false) {
        // Expanding animates from 0 to 1 and collapsing from 1 to 0. The overshoot interpolator
        // carries the value briefly past the end, so the width and alpha overshoot before
        // settling.
        val start = if (isExpand) 1f else 0f
        val end = 1f - start
        ValueAnimator.ofFloat(start, end).apply {
            addUpdateListener {
                val fraction = it.animatedValue as Float
                // 改变宽度
                val layout = findViewById<LinearLayout>(R.id.ll_container)
                changeViewWidth(
                    layout,
                    mContainerMinWidth + mContainerWidthDifference * fraction
                )
                // 改变透明度
                mTvList.forEach { tv ->
                    tv.alpha = fraction
                }
            }
            duration = 300
            interpolator = OvershootInterpolator()
            start()
        }
    }

    private fun changeViewWidth(view: View, targetWidth: Float) {
        val layoutParam = view.layoutParams
        layoutParam.width = targetWidth.toInt()
        // Reassigning the params is what makes the view lay out again at the new width. The view
        // must already have layout params.
        view.layoutParams = layoutParam
    }

    fun showMenu(menuIndex: Int, show: Boolean = true) {
        // Indices 0 to 2 pick the menu containers and any other value picks the all-pics entry.
        // Hiding uses GONE, so the entry leaves no gap.
        val target: View = when (menuIndex) {
            0 -> findViewById(R.id.layout_review)
            1 -> findViewById(R.id.layout_problems_pattern)
            2 -> findViewById(R.id.layout_knowledge_points)
            else -> findViewById(R.id.layout_all_pics)
        }
        target.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * onMenuActivate receives the clicked container view. onMenuDeactivate fires on every call to
     * deactiveMenu.
     */
    interface Listener {
        fun onMenuActivate(index: Int, view: View)
        fun onMenuDeactivate()
    }
}
