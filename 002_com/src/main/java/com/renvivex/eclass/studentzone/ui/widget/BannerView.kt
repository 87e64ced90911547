/*
 * A FrameLayout banner that shows a title, an optional action button and a row of selectable text
 * tabs with an indicator view, and can animate itself between a full and a shrunk height. Callers
 * queue tabs, title and action through the setters, and inflateViews turns that state into child
 * views, which also happens automatically on every attach. Tab selection reaches the same rule by
 * two paths, a tap or selectBannerTab: exactly one child is marked selected and the tab's listener
 * is told. The shrink and blow animations are built once, from the sizes measured at the first
 * layout with a nonzero title width, so shrink and blow must not be called before that layout.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect.BannerAnimation
import com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect.ViewSizeChangeAnimation
import kotlinx.android.synthetic.main.layout_banner_view.*

class BannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BannerAnimation {

    // Source of truth for the tabs; views in tab_container are rebuilt from it, so tabs added
    // after attach appear only on the next inflateViews call.
    private val bannerTabList = mutableListOf<BannerTab>()

    private var title: String? = null
    private var action: Action? = null

    private val animationDuration = 150L
    /**
     * 收缩动画缩小比
     */
    private val textViewTitleShrinkRatio = 0.7
    private val bannerViewShrinkRatio = 0.66
    // The title's text size in the shrunk state is 8/9 of its laid-out size, for example 54px
    // becomes 48px.
    private val textViewTitleTextSizeShrinkRatio = 8f / 9

    // True while the banner is shrunk; shrink is ignored while it is set, and blow always clears
    // it.
    private var canBlow: Boolean = false

    private var textViewTitleWidth = 0
    private var textViewTitleHeight = 0
    private var textViewTitleMinWidth = 0
    private var textViewTitleMinHeight = 0
    private var textViewTitleTextSize = 0f
    private var textViewTitleInitialTextSize = 0f
    private var bannerViewInitialHeight = 0

    // Assigned only inside onLayout, so touching these earlier throws because they are still
    // uninitialized.
    private lateinit var bannerShrinkAnimation: ViewSizeChangeAnimation
    private lateinit var textViewTitleShrinkAnimation: ViewSizeChangeAnimation

    private lateinit var bannerViewBlowAnimation: ViewSizeChangeAnimation
    private lateinit var textViewTitleBlowAnimation: ViewSizeChangeAnimation

    // Colour resource id, not a colour value; each tab turns it into a ColorStateList so the
    // selected state can change the text colour.
    @ColorRes
    private var textColor: Int = R.color.selector_banner_text_color
    /**
     * 各个标签之间的间距(px)
     */
    private var tabSpace = 0

    private var tabTextSize = 0f

    private var tabMarginStart = 0

    private var tabTextViewCompoundDrawablePadding = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_banner_view, this, true)
        // Attributes are read by fixed index into the BannerView styleable, and each one falls
        // back to a dimension resource when it is absent from the XML.
        context.obtainStyledAttributes(attrs, R.styleable.BannerView).apply {
            tabSpace = getDimensionPixelSize(2, resources.getDimensionPixelSize(R.dimen.banner_tab_space))
            tabMarginStart = getDimensionPixelSize(1, resources.getDimensionPixelSize(R.dimen.banner_tab_container_margin_start))
            tabTextSize = getDimension(3, resources.getDimension(R.dimen.text_large))
            tabTextViewCompoundDrawablePadding = getDimensionPixelSize(0, resources.getDimensionPixelSize(R.dimen.banner_tab_drawable_padding))
            recycle()
        }
    }

    // Tab views are built on every attach. The container is cleared before the tabs are added, so
    // attaching again rebuilds them from the tab list.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        inflateViews()
    }

    // Rebuilds the whole banner from the stored state and ends by clicking the first tab, so tab 0
    // is selected and its listener runs on every call, including each reattach.
    fun inflateViews(color: Int = R.color.selector_banner_text_color) {
        textColor = color
        text_view_title.text = title

        if (bannerTabList.size > 0) {
            tab_container.visibility = View.VISIBLE
        } else {
            tab_container.visibility = View.GONE

        }
        // When no action is set, the action view's visibility is left as it is rather than hidden.
        action?.let { action ->
            text_view_action.visibility = View.VISIBLE
            text_view_action.text = action.actionName
            text_view_action.setCompoundDrawablesRelativeWithIntrinsicBounds(action.actionLeftIconResId, 0, action.actionRightIconResId, 0)
            text_view_action.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.banner_action_drawable_padding)
            text_view_action.setOnClickListener { action.listener?.invoke(action) }
        }

        // Cleared first so that repeated calls do not duplicate tabs.
        tab_container.removeAllViews()
        bannerTabList.forEachIndexed { index, bannerTab ->
            val textView = TextView(context).apply {
                text = bannerTab.tabName
                includeFontPadding = false
                // Half the spacing on each side gives neighbours a gap of tabSpace; with 25px,
                // integer division leaves 12px per side and a 24px gap.
                setPadding(tabSpace / 2, 0, tabSpace / 2, 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
                compoundDrawablePadding = tabTextViewCompoundDrawablePadding
                setTextColor(ResourcesCompat.getColorStateList(resources, textColor, null))
                // Marks only the tapped child as selected, compared by reference, then reports the
                // tab's current index in the container.
                setOnClickListener {
                    (0 until tab_container.childCount).forEach { i ->
                        val child = tab_container.getChildAt(i)
                        child.isSelected = it == child
                    }
                    bannerTab.listener?.onBannerTabSelected(tab_container.indexOfChild(it), bannerTab)
                }
            }
            (tab_container.layoutParams as ViewGroup.MarginLayoutParams).apply { marginStart = tabMarginStart }
            tab_container.addView(textView)

            // The indicator is set up only once the last tab is in the container, so it sees every
            // tab; with no tabs it is neither set up nor shown.
            if (index + 1 == bannerTabList.size) {
                indicator_view.init(tab_container, 0)
                indicator_view.visibility = View.VISIBLE
            }
        }
        if (tab_container.childCount > 0) {
            tab_container.getChildAt(0).performClick()
        }
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun addBannerTab(bannerTab: BannerTab) {
        bannerTabList.add(bannerTab)
    }

    // Clears tabs only; the title and action remain and reappear on the next inflateViews.
    fun reset() {
        bannerTabList.clear()
        tab_container.removeAllViews()
    }


    fun setBannerAction(action: Action) {
        this.action = action
    }

    fun setBannerActionText(text: String) {
        action?.actionName = text
        text_view_action.text = action?.actionName
    }

    /**
     * 未附加到窗口时延迟到下一帧再选中
     */
    fun selectBannerTab(position: Int) {
        if (isAttachedToWindow) {
            didSelectBannerTab(position)
        } else {
            post { selectBannerTab(position) }
        }
    }

    // X is relative to tab_container; a position outside the children yields 0 instead of
    // throwing.
    fun getChildPosition(position: Int): Float {
        return if (tab_container.childCount > position) {
            tab_container.getChildAt(position).x
        } else 0f
    }

    fun getChildWidth(position: Int): Int {
        return if (tab_container.childCount > position) {
            tab_container.getChildAt(position).width
        } else 0
    }

    private fun didSelectBannerTab(position: Int) {
        val view = tab_container.getChildAt(position)
        // The indicator moves even when the tab is already selected; the listener below fires only
        // when selection actually changes.
        indicator_view.move(position)
        if (view != null && !view.isSelected) {
            (0 until tab_container.childCount).forEach { index ->
                tab_container.getChildAt(index).isSelected = index == position
            }
            bannerTabList[position].apply {
                listener?.onBannerTabSelected(position, this)
            }
        }
    }

    fun setBannerTabTitle(position: Int, title: String) {
        if (position < tab_container.childCount) {
            (tab_container.getChildAt(position) as TextView).text = title
        }
    }

    // The zero-width check makes this a one-time setup; if the title still measures 0 wide, it
    // reruns on later layouts until it does not.
    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (textViewTitleWidth == 0) {
            textViewTitleWidth = text_view_title.width
            textViewTitleHeight = text_view_title.height
            // For example, a 200×60 title gives 140×42 at the 0.7 ratio.
            textViewTitleMinWidth = (textViewTitleWidth * textViewTitleShrinkRatio).toInt()
            textViewTitleMinHeight = (textViewTitleHeight * textViewTitleShrinkRatio).toInt()

            textViewTitleTextSize = text_view_title.textSize
            textViewTitleInitialTextSize = textViewTitleTextSize * textViewTitleTextSizeShrinkRatio
            bannerViewInitialHeight = height
            // The shrunk banner uses 0.66 of the measured height, for example 300px becomes 198px,
            // while the width stays as measured.
            bannerShrinkAnimation = ViewSizeChangeAnimation(this, (bannerViewInitialHeight * bannerViewShrinkRatio).toInt(), width)
            bannerShrinkAnimation.duration = animationDuration
            textViewTitleShrinkAnimation = ViewSizeChangeAnimation(text_view_title, textViewTitleTextSize, textViewTitleInitialTextSize)
            textViewTitleShrinkAnimation.duration = animationDuration

            // Blow animations return to the height and text size captured at this first layout,
            // not to any later size.
            bannerViewBlowAnimation = ViewSizeChangeAnimation(this, bannerViewInitialHeight, width)
            bannerViewBlowAnimation.duration = animationDuration
            textViewTitleBlowAnimation = ViewSizeChangeAnimation(text_view_title, textViewTitleInitialTextSize, textViewTitleTextSize)
            textViewTitleBlowAnimation.duration = animationDuration
        }
    }

    override fun shrink() {
        // Guards against restarting the shrink while already shrunk; a second call does nothing
        // until blow runs.
        if (canBlow) return
        text_view_title.startAnimation(textViewTitleShrinkAnimation)
        startAnimation(bannerShrinkAnimation)
        canBlow = true
    }

    // Runs unconditionally, so calling it while already expanded replays the expansion animation.
    override fun blow() {
        canBlow = false
        text_view_title.startAnimation(textViewTitleBlowAnimation)
        startAnimation(bannerViewBlowAnimation)
    }

    fun setBannerActionVisibility(visible: Boolean) {
        text_view_action.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // A tab's name and the listener that is told when that tab is selected by a tap or by
    // selectBannerTab.
    class BannerTab(
            val tabName: String,
            val listener: OnBannerTabSelectListener? = null
    )

    // actionName is mutable so setBannerActionText can change the label without replacing the
    // click listener.
    class Action(
            var actionName: String,
            val actionLeftIconResId: Int,
            val actionRightIconResId: Int,
            val listener: ((Action) -> Unit)? = null
    )

    // Gets the index of the selected tab in the container together with the tab it belongs to.
    interface OnBannerTabSelectListener {
        fun onBannerTabSelected(position: Int, bannerTab: BannerTab)
    }
}
