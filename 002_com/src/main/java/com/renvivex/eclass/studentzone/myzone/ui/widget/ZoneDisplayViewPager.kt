/*
 * Shows a set of pages in a horizontal pager with a strip of page marks along the bottom, and can
 * move through the pages on its own every five seconds. The host passes in pages with addViews,
 * which replaces the page list and the adapter. The pager reports each selection back through
 * onPageSelected, which stores the index, redraws the strip and forwards the call to listener. The
 * timer is a main-looper Handler message that re-posts itself on each tick. setSelection and any
 * change of scroll state push the next tick back to a full five seconds, and detaching drops the
 * pending tick.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R

class ZoneDisplayViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
    /**
     * Index of the current page, shared by the timer, which advances it, the strip, which
     * highlights it, and onPageSelected, which resets it.
     */
    private var page = 0
    private val views = arrayListOf<View>()
    private val viewPager: ViewPager = ViewPager(context)
    /**
     * Turning this on queues the first tick five seconds out. Turning it off leaves any queued
     * tick in place, but handleMessage ignores that tick while the flag is false.
     */
    var autoScroll = false
        set(value) {
            field = value
            if (value) {
                scrollHandler.sendEmptyMessageDelayed(0x3212, 5000)
            }
        }
    /**
     * Receives only onPageSelected calls; scroll events are not forwarded to it.
     */
    var listener: ViewPager.OnPageChangeListener? = null

    // Moves to the next page and schedules the following move in 5 seconds
    private val scrollHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            if (msg != null && msg.what == 0x3212 && autoScroll && views.isNotEmpty()) {
                // Wraps to the first page: with three pages, page 2 becomes 3 and then 0.
                page++
                page %= views.size
                viewPager.setCurrentItem(page, true)
                // Clearing first keeps a single tick pending, even if autoScroll was set to true
                // more than once.
                removeMessages(0x3212)
                sendEmptyMessageDelayed(0x3212, 5000)
            }
        }
    }

    /**
     * One drawable serves every mark, with its bounds and alpha reset before each draw.
     */
    private val selectedDrawable = resources.getDrawable(R.drawable.zone_pager_indicator_selected)

    // Page indicator below the pager: a wide mark for the current page, narrow faded marks for the others
    private val indexView: View = object : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.color = resources.getColor(R.color.primary)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = DensityUtils.dp2px(context, 4f).toFloat()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // A single page, or none, gets no marks.
            if (views.size < 2) return
            val centerY = height / 2f
            val totalWidth = views.size * 15f
            // The first mark starts at half of the width left over after 15 pixels per page.
            var offset = (width - totalWidth) / 2f
            for (i in 0 until views.size) {
                if (page == i) {
                    // Current page: a mark 16dp wide, as tall as the 4dp stroke width and centred
                    // vertically, drawn at full opacity and followed by an 8dp gap.
                    selectedDrawable.setBounds(offset.toInt(), (centerY - paint.strokeWidth / 2f).toInt(), offset.toInt() + DensityUtils.dp2px(context, 16f)
                            , (paint.strokeWidth / 2f + centerY).toInt())
                    selectedDrawable.alpha = 0xff
                    selectedDrawable.draw(canvas)
                    offset += DensityUtils.dp2px(context, 16f)
                    offset += DensityUtils.dp2px(context, 8f)
                } else {
                    // Other pages: a 4dp-wide mark at half opacity, then the same 8dp gap.
                    selectedDrawable.setBounds(offset.toInt(), (centerY - paint.strokeWidth / 2f).toInt(), offset.toInt() + DensityUtils.dp2px(context, 4f)
                            , (paint.strokeWidth / 2f + centerY).toInt())
                    selectedDrawable.alpha = 0x80
                    selectedDrawable.draw(canvas)
                    offset += DensityUtils.dp2px(context, 4f)
                    offset += DensityUtils.dp2px(context, 8f)
                }
            }
        }
    }

    /**
     * Runs after the property initializers above, so indexView already exists. The strip is added
     * first because the pager's ABOVE rule needs the id the strip receives there.
     */
    init {
        initIndexView()
        initViewPager()
    }

    /**
     * Jumps to the page with animation and restarts the five-second wait, so the timer does not
     * move away straight after.
     */
    fun setSelection(index: Int) {
        scrollHandler.removeMessages(0x3212)
        scrollHandler.sendEmptyMessageDelayed(0x3212, 5000)
        viewPager.setCurrentItem(index, true)
    }

    /**
     * Replaces the pages and installs a new adapter over the passed array. Each view is added to
     * the pager directly, so a view that already has a parent cannot be added.
     */
    fun addViews(vararg views: View) {
        this.views.clear()
        this.views.addAll(views)
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

            override fun getCount(): Int = views.size

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(views[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return views[position]
            }
        }
        // Redraws the strip for the new page count.
        indexView.invalidate()
    }

    /**
     * Same as the vararg form, but takes a list.
     */
    fun addViews(views: List<View>) {
        this.views.clear()
        this.views.addAll(views)
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

            override fun getCount(): Int = views.size

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(views[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return views[position]
            }
        }
        indexView.invalidate()
    }

    private fun initViewPager() {
        viewPager.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            // The pager fills the space above the strip.
            addRule(ABOVE, indexView.id)
        }
        addView(viewPager)
    }

    private fun initIndexView() {
        // A strip of fixed 37.33dp height, pinned to the bottom.
        indexView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , DensityUtils.dp2px(context, 37.33f)).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        }
        indexView.id = View.generateViewId()
        addView(indexView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, and removed again in onDetachedFromWindow.
        viewPager.addOnPageChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        // Drops the pending tick so the Handler stops moving a detached pager.
        scrollHandler.removeMessages(0x3212)
        viewPager.removeOnPageChangeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Any drag, settle or idle state pushes the next tick back to five seconds, including the
        // settling caused by the timer's own move.
        scrollHandler.removeMessages(0x3212)
        scrollHandler.sendEmptyMessageDelayed(0x3212, 5000)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Keeps page in step with swipes, so the next tick continues from this page.
        this.page = position
        listener?.onPageSelected(position)
        indexView.invalidate()
    }
}
