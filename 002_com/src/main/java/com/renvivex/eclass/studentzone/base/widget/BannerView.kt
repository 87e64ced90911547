/*
 * A banner widget that shows a title, an optional action text and a row of tab TextViews with a
 * sliding indicator, and can shrink and restore itself with animations. Callers set the title,
 * tabs and action first. onAttachedToWindow then runs inflateViews, which builds the views from
 * that stored state and selects the first tab. onLayout records the first measured sizes and
 * builds four size-change animations from them, and start and stop replay those, so start and stop
 * need at least one layout pass first. selectTabWhenReady keeps reposting itself until the view is
 * attached and the tabs exist.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.libexam.bannerdynamiceffect.BannerAnimation
import com.renvivex.eclass.libexam.bannerdynamiceffect.ElasticIndicator
import com.renvivex.eclass.libexam.bannerdynamiceffect.ViewSizeChangeAnimation
import com.renvivex.eclass.studentzone.base.R
import kotlinx.android.synthetic.main.layout_banner_view.view.*

/**
 * banner , 标题，tab，带icon的text
 */
class BannerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BannerAnimation {
    private var title: String? = null

    // Stays null until setBannerAction is called, and buildActionView shows the action text only
    // when it is set.
    private var bannerAction: Action? = null

    // Holds a color resource id, not a color value; it is resolved as a ColorStateList so a
    // selected tab can show a different color.
    private var tabTextColor: Int = R.color.selector_banner_text_color

    private lateinit var textViewTitleShrinkAnimation: ViewSizeChangeAnimation
    private lateinit var bannerViewBlowAnimation: ViewSizeChangeAnimation
    // Zero means the sizes are not captured yet, and onLayout uses that as its signal to build the
    // animations.
    private var titleWidth: Int = 0
    private var titleHeight: Int = 0
    private var scaledTitleWidth: Int = 0
    private var scaledTitleHeight: Int = 0
    private var titleTextSize = 0f
    private var scaledTitleTextSize = 0f
    private var bannerHeight: Int = 0

    // This and the next three tab settings are read in init from XML attributes, with dimen
    // resources as the fallback.
    private var tabSpace: Int

    private var tabMarginStart: Int

    private var tabTextSize: Float

    private var tabDrawablePadding: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_banner_view, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView)
        tabSpace = typedArray.getDimensionPixelSize(R.styleable.BannerView_tabSpace, resources.getDimensionPixelSize(R.dimen.banner_tab_space))
        tabMarginStart = typedArray.getDimensionPixelSize(R.styleable.BannerView_tabMarginStart, resources.getDimensionPixelSize(R.dimen.banner_tab_container_margin_start))
        tabTextSize = typedArray.getDimension(R.styleable.BannerView_tabTextSize, resources.getDimension(R.dimen.text_large))
        tabDrawablePadding = typedArray.getDimensionPixelSize(R.styleable.BannerView_tabCompoundDrawablePadding, resources.getDimensionPixelSize(R.dimen.banner_tab_drawable_padding))
        typedArray.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        inflateViews()
    }

    // Rebuilds the title, action and tabs from the stored state. It runs on every attach and can
    // also be called again with another color resource; removing the old tab views first keeps
    // repeated calls from duplicating tabs.
    fun inflateViews(tabTextColor: Int = R.color.selector_banner_text_color) {
        this.tabTextColor = tabTextColor

        text_view_title.text = title

        if (tabList.size > 0) {
            tab_container.visibility = View.VISIBLE
        } else {
            tab_container.visibility = View.GONE
        }
        buildActionView()

        tab_container.removeAllViews()
        tabList.forEachIndexed { index, tab ->
            val halfSpace = tabSpace / 2
            val textView = TextView(context).also { textView ->
                textView.text = tab.tabName
                textView.setIncludeFontPadding(false)
                textView.setPadding(halfSpace, 0, halfSpace, 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize)
                textView.compoundDrawablePadding = tabDrawablePadding
                textView.setTextColor(ResourcesCompat.getColorStateList(resources, tabTextColor, null))
                textView.setOnClickListener { view ->
                    (0 until tab_container.childCount).forEach { i ->
                        val child = tab_container.getChildAt(i)
                        // The check is by identity, so only the clicked child ends up selected.
                        child.isSelected = view === child
                    }
                    // The index is looked up at click time, so it reflects the tab's current
                    // position in the container.
                    tab.listener?.onTabSelected(tab_container.indexOfChild(view), tab)
                }
            }

            (tab_container.layoutParams as ViewGroup.MarginLayoutParams).marginStart = tabMarginStart

            tab_container.addView(textView)
            // The indicator is bound only after the last tab is added, so it sees every child, and
            // it starts at position 0.
            if (index + 1 == tabList.size) {
                indicator_view.bindTabContainer(tab_container, 0)
                indicator_view.visibility = View.VISIBLE
            }
        }
        if (tab_container.childCount > 0) {
            // The click marks tab 0 as selected and fires its listener, so every rebuild reports
            // an initial selection.
            tab_container.getChildAt(0).performClick()
        }
    }

    fun buildActionView() {
        bannerAction?.let { action ->
            text_view_action.visibility = View.VISIBLE
            text_view_action.text = action.actionName
            // A textColor of 0 means none was given, so the action falls back to the textSecondary
            // color.
            if (action.textColor != 0) {
                text_view_action.setTextColor(action.textColor)
            } else {
                text_view_action.setTextColor(ResourcesCompat.getColor(resources, R.color.textSecondary, null))
            }

            // A drawable id of 0 leaves that side without a drawable.
            text_view_action.setCompoundDrawablesRelativeWithIntrinsicBounds(action.drawableStart, 0, action.drawableEnd, 0)
            text_view_action.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.banner_action_drawable_padding)
            text_view_action.setOnClickListener {
                action.onClick?.invoke(action)
            }
        }

    }

    fun setTitle(title: String) {
        this.title = title
    }

    private val tabList = ArrayList<BannerTab>()

    fun addTab(bannerTab: BannerTab) {
        tabList.add(bannerTab)
    }

    // The tab views are removed at once, but the indicator keeps its old binding until
    // inflateViews runs again.
    fun clearTabs() {
        tabList.clear()
        tab_container.removeAllViews()
    }

    fun setBannerAction(action: Action) {
        bannerAction = action
    }

    fun setBannerActionText(text: String) {
        // Writing into the stored action keeps the new text through a later buildActionView. If no
        // action is set, the text view is given null text instead.
        bannerAction?.actionName = text
        text_view_action.text = bannerAction?.actionName
    }

    fun setBannerActionVisibility(visible: Boolean) {
        text_view_action.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * @param index 点击对应index下tab
     */
    fun selectTabWhenReady(index: Int) {
        // Before attach the tabs do not exist yet, because inflateViews runs in
        // onAttachedToWindow, so the call is retried on the next message-loop turn.
        if (isAttachedToWindow) {
            selectTab(index)
        } else {
            post {
                selectTabWhenReady(index)
            }
        }
    }

    fun getTabX(index: Int): Float {
        // For an index past the last tab this returns 0 rather than failing; getTabWidth below
        // does the same.
        return if (tab_container.childCount > index) {
            tab_container.getChildAt(index).x
        } else {
            0f
        }
    }

    fun getTabWidth(index: Int): Int {
        return if (tab_container.childCount > index) {
            tab_container.getChildAt(index).width
        } else {
            0
        }
    }

    private fun selectTab(position: Int) {
        // For an out-of-range position getChildAt gives null, so only the indicator moves and no
        // listener fires.
        val tabView = tab_container.getChildAt(position)
        indicator_view.moveTo(position)
        // Selecting a tab that is already selected moves the indicator but does not fire the
        // listener again.
        if (tabView != null && !tabView.isSelected) {
            (0 until tab_container.childCount).forEach { i ->
                val child = tab_container.getChildAt(i)
                child.isSelected = position == i
            }
            val tab = tabList[position]
            tab.listener?.onTabSelected(position, tab)
        }
    }

    private val animationDuration = 150L
    private var isShrunk = false
    // For example, a banner 150 px high shrinks to (150 × 0.66).toInt() = 99 px, and a 27 px title
    // shrinks to 24 px through textScaleRatio.
    private val shrinkRatio = 0.7
    private val heightRatio = 0.66
    private val textScaleRatio = 24f / 27f

    private lateinit var bannerShrinkAnimation: ViewSizeChangeAnimation

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The captured sizes are the title's first non-zero width and the banner's height at that
        // moment. Later layouts do not update them, so both animations restore to those first
        // sizes.
        if (titleWidth == 0) {
            titleWidth = text_view_title.width
            titleHeight = text_view_title.height
            scaledTitleWidth = (titleWidth * shrinkRatio).toInt()
            scaledTitleHeight = (titleHeight * shrinkRatio).toInt()
            titleTextSize = text_view_title.textSize
            scaledTitleTextSize = titleTextSize * textScaleRatio

            bannerHeight = height
            // The shrink keeps the current width and changes only the height.
            bannerShrinkAnimation = ViewSizeChangeAnimation(this, (bannerHeight * heightRatio).toInt(), width)
            bannerShrinkAnimation.duration = animationDuration
            textViewTitleShrinkAnimation = ViewSizeChangeAnimation(text_view_title, titleTextSize, scaledTitleTextSize)
            textViewTitleShrinkAnimation.duration = animationDuration

            bannerViewBlowAnimation = ViewSizeChangeAnimation(this, bannerHeight, width)
            bannerViewBlowAnimation.duration = animationDuration
            textViewTitleBlowAnimation = ViewSizeChangeAnimation(text_view_title, scaledTitleTextSize, titleTextSize)
            textViewTitleBlowAnimation.duration = animationDuration
        }
    }

    override fun start() {
        // The guard stops a second shrink from starting from the already reduced size.
        if (isShrunk) {
            return
        }
        text_view_title.startAnimation(textViewTitleShrinkAnimation)
        startAnimation(bannerShrinkAnimation)
        isShrunk = true
    }

    private lateinit var textViewTitleBlowAnimation: ViewSizeChangeAnimation

    // Unlike start, this has no guard, so the grow animation replays even when the banner is not
    // shrunk.
    override fun stop() {
        isShrunk = false
        text_view_title.startAnimation(textViewTitleBlowAnimation)
        startAnimation(bannerViewBlowAnimation)
    }

    class BannerTab(val tabName: String, val listener: OnBannerTabSelectListener?)

    interface OnBannerTabSelectListener {
        fun onTabSelected(position: Int, tab: BannerTab)
    }

    // drawableStart and drawableEnd are drawable resource ids. onClick receives this same Action,
    // so a handler can read or change actionName.
    class Action(
            var actionName: String,
            val drawableStart: Int,
            val drawableEnd: Int,
            val textColor: Int = 0,
            val onClick: ((Action) -> Unit)? = null
    )
}
