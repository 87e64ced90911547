/*
 * Draws a row of equal-width text tabs with a sliding indicator underneath, driven by a bound
 * ViewPager. The constructor reads styled attributes, sizes and tints the indicator, and builds
 * tabs from the name array. After setTabs and after each measure, calWidth derives the indicator's
 * start margin and per-page step from the width. Page scrolls store a fractional progress, which
 * setTabProgress turns into a margin and per-tab alpha, and tab clicks drive the ViewPager back.
 */
package com.lantara.xizhi_ui_lib.tabview

import android.content.Context
import android.graphics.Typeface
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lantara.xizhi_ui_lib.R
import kotlinx.android.synthetic.main.xizhi_tabviewlib_view_tab.view.*

// 在xml文件中这样定义使用
// <com.lantara.xizhi_ui_lib.tabview.TabView
// android:id="@+id/tab_view"
// android:layout_width="match_parent"
// android:layout_height="wrap_content"
// app:XiZhiTabViewTabNames="@array/tab_names"
// android:background="@color/colorPrimary"
// android:paddingTop="10dp"
// android:paddingBottom="8dp"
// app:XiZhiTabViewIndicatorColor="@color/attrIndicatorColor"
// app:XiZhiTabViewIndicatorDrawable=""
// app:XiZhiTabViewShowBottomLine="true"
// app:XiZhiTabViewTabTextColor="@color/attrTabTextColor"
// app:XiZhiTabViewTabTextSize="@dimen/attrTextSizeDefault"
// app:XiZhiTabViewUncheckedTabAlpha="0.2" />

class TabView : LinearLayout {
    // Set by bindViewPager; until then tab clicks do nothing.
    private var mViewPager: ViewPager? = null
    // Last page position plus offset, kept so calWidth can reapply it after a width change.
    private var mProgress: Float = 0f
    private var mTabAlphaUnchecked: Float = 0.2f // 未选中tab的透明度
    private var mTabAlphaChecked: Float = 1f // 选中tab的透明度
    private var mTabIndicatorDistance: Int = 0// 每次滑动，indicator的移动距离
    private var mTabIndicatorInitLeftMargin: Int = 0// indicator的初始Margin(居中)
    private var mTabIndicatorWidth: Int = 0
    private var mTabTextColor: Int = 0
    private var mTabTextSize: Int = 0

    // Width the current margins were computed for; setTabs resets it to 0 so the next calWidth
    // recomputes.
    private var mWidth: Int = 0

    companion object {
        const val DEFAULT_UNCHECKED_TAB_ALPHA =  0.2f
    }

    // 使用默认属性加载布局
    constructor(context: Context) : this(context, null)

    // Inflates the layout; the one-argument constructor delegates here with no attributes, so
    // defaults apply.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.xizhi_tabviewlib_view_tab, this)
        // Theme-resolved attributes; each read below falls back to a library resource or constant
        // when the attribute is absent.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0)
        val tabNames = typedArray.getTextArray(R.styleable.TabView_XiZhiTabViewTabNames)
        val tabIndicatorColor = typedArray.getColor(R.styleable.TabView_XiZhiTabViewIndicatorColor, resources.getColor(R.color.xizhi_57CAC6))
        mTabTextColor = typedArray.getColor(R.styleable.TabView_XiZhiTabViewTabTextColor, resources.getColor(R.color.xizhi_1B1B4E))
        // Stored in pixels and later applied with COMPLEX_UNIT_PX so the dimension is not scaled a
        // second time.
        mTabTextSize = typedArray.getDimension(R.styleable.TabView_XiZhiTabViewTabTextSize, resources.getDimension(R.dimen.xizhi_tabview_default_size)).toInt()
        mTabAlphaUnchecked = typedArray.getFloat(R.styleable.TabView_XiZhiTabViewUncheckedTabAlpha, DEFAULT_UNCHECKED_TAB_ALPHA)

        mTabIndicatorWidth = typedArray.getDimension(R.styleable.TabView_XiZhiTabViewIndicatorWidth, resources.getDimension(R.dimen.xizhi_tabviewlib_tab_indicator_width)).toInt()
        val tabIndicatorHeight = typedArray.getDimension(R.styleable.TabView_XiZhiTabViewIndicatorHeight, resources.getDimension(R.dimen.xizhi_tabviewlib_tab_indicator_height)).toInt()
        val tabIndicatorDrawable = typedArray.getDrawable(R.styleable.TabView_XiZhiTabViewIndicatorDrawable) ?: resources.getDrawable(R.drawable.xizhi_tabviewlib_bg_s_57cac6_c_4_5_t)
        val showBottomLine = typedArray.getBoolean(R.styleable.TabView_XiZhiTabViewShowBottomLine, true)
        typedArray.recycle()

        var indicatorParams = iv_tab_indicator.layoutParams
        indicatorParams.height = tabIndicatorHeight
        indicatorParams.width = mTabIndicatorWidth
        iv_tab_indicator.layoutParams = indicatorParams

        iv_tab_indicator.setImageDrawable(tabIndicatorDrawable)

        setTabIndicatorColor(tabIndicatorColor)

        // Tabs are built after the text color and size fields are set, because createTab reads
        // them.
        tabNames?.let {
            setTabs(it.map { it.toString() })
        }
        view_tab_bottom_line.visibility =  if (showBottomLine) View.VISIBLE else View.GONE
    }

    // Rebuilds all tabs; each click listener captures its index and smooth-scrolls the bound
    // ViewPager to that page.
    fun setTabs(tabNames: List<String>) {
        ll_tab_container.removeAllViews()
        tabNames.forEachIndexed { index, s ->
            val tabView = createTab(s)
            ll_tab_container.addView(tabView)
            tabView.setOnClickListener { mViewPager?.setCurrentItem(index, true) }
        }
        // Forces calWidth to recompute even if the width is unchanged, since the tab count may
        // differ.
        mWidth = 0
        calWidth()
    }

    private fun createTab(s: String): TextView {
        val textView = TextView(context)
        // Width 0 with weight 1 splits the container evenly, which the indicator math in calWidth
        // assumes.
        textView.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mTabTextSize.toFloat()
        )
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.gravity = Gravity.CENTER
        textView.setTextColor(mTabTextColor)
        textView.text = s
        return textView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        calWidth()
    }

    // Skips work when the width is unchanged or there are no tabs, which also avoids dividing by
    // zero. Example: width 1080, 3 tabs and a 40 px indicator give a start margin of 1080/6 - 20 =
    // 160, centered under tab 0, and a step of 1080/3 = 360.
    private fun calWidth() {
        val mW = measuredWidth
        if (mW != mWidth && getTabCounts() != 0) {
            mWidth = mW
            mTabIndicatorInitLeftMargin  = mW / (2*getTabCounts()) - mTabIndicatorWidth / 2
            mTabIndicatorDistance = mW / getTabCounts()
            iv_tab_indicator.visibility = View.VISIBLE
            // 重新设置progress
            setTabProgress(mProgress)
        }
    }

    fun  bindViewPager(viewPager: ViewPager) {
        mViewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the left-hand page, so offset 0.5 between pages 1 and 2 gives
                // progress 1.5.
                mProgress = position + positionOffset
                setTabProgress(mProgress)
            }

            override fun onPageScrollStateChanged(p0: Int) {}
            override fun onPageSelected(p0: Int) {}
        })
    }

    private fun setTabProgress(progress: Float) {
        // 设置indicator的位置
        val indicatorLeftMargin = (mTabIndicatorInitLeftMargin + progress*mTabIndicatorDistance).toInt()
        // Only leftMargin is changed. With the numbers above, progress 1.4 gives 160 + 1.4*360 =
        // 664.
        val indicatorLp = iv_tab_indicator.layoutParams as MarginLayoutParams
        indicatorLp.leftMargin = indicatorLeftMargin
        iv_tab_indicator.layoutParams = indicatorLp

        // 设置tab透明度

        val checkedTabIndex = (progress + 0.5f).toInt()
        (0 until getTabCounts()).forEach {
            // checkedTabIndex rounds progress to the nearest tab: 1.4 gives 1 and 1.6 gives 2, so
            // the highlight switches halfway through a swipe.
            val alpha = if (it == checkedTabIndex) mTabAlphaChecked else mTabAlphaUnchecked
            getTabByPosition(it).alpha = alpha
        }

    }

    // Casts each child to TextView, matching the views setTabs adds through createTab.
    private fun getTabByPosition(position: Int): TextView {
        return ll_tab_container.getChildAt(position) as TextView
    }

    // Tints via a color filter, so it also recolors a custom indicator drawable.
    fun setTabIndicatorColor(color: Int) {
        iv_tab_indicator.setColorFilter(color)
    }

    fun setTabBottomLineColor(color: Int) {
        view_tab_bottom_line.setColorFilter(color)
    }

    // 设置indicator的margin-left
    private fun setTabLeftMargin(leftMargin: Int) {
        val indicatorLp = iv_tab_indicator.layoutParams as LayoutParams
        indicatorLp.leftMargin = leftMargin
        iv_tab_indicator.layoutParams = indicatorLp
    }

    fun getTabCounts(): Int {
        return ll_tab_container.childCount
    }

}
