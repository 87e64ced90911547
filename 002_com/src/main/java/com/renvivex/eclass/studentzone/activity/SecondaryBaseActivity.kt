package com.renvivex.eclass.studentzone.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.base.R
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity

/**
 * A second-level screen: a title bar (back view at the start, the subclass's centre and right
 * views), a divider, then the body: the subclass's extra layout, then its body view.
 */
abstract class SecondaryBaseActivity : StudentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondary_base)
        window.statusBarColor = getStatusBarColor()
        val titleBar = findViewById<RelativeLayout>(R.id.secondary_title_bar)
        titleBar.setBackgroundColor(getTitleBarColor())
        val height = getActionBarHeight()
        titleBar.layoutParams.height = if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<View>(R.id.secondary_divider).setBackgroundColor(getDividerColor())
        getLeftView()?.let {
            val params = RelativeLayout.LayoutParams(it.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                it.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            titleBar.addView(it, params)
        }
        getCenterView()?.let {
            val params = RelativeLayout.LayoutParams(it.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                it.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            titleBar.addView(it, params)
        }
        getRightView()?.let {
            val params = RelativeLayout.LayoutParams(it.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                it.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.secondary_title_bar_margin)
            titleBar.addView(it, params)
        }
        val body = findViewById<LinearLayout>(R.id.secondary_body)
        getExtraLayoutRes()?.let {
            layoutInflater.inflate(it, body, true)
        }
        getBodyView()?.let {
            body.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** The title bar's height in px; 0 or less lets its views set it. */
    open fun getActionBarHeight(): Int = resources.getDimensionPixelSize(R.dimen.secondary_title_bar_height)

    open fun getStatusBarColor(): Int = Color.WHITE

    open fun getTitleBarColor(): Int = Color.WHITE

    protected open fun getDividerColor(): Int = resources.getColor(R.color.secondary_divider)

    protected open fun getBackIconRes(): Int = R.drawable.ic_secondary_back

    /** The back view, which leaves the screen as the back key does. */
    open fun getLeftView(): View? = ImageView(this).apply {
        setImageResource(getBackIconRes())
        scaleType = ImageView.ScaleType.CENTER
        layoutParams = ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.secondary_title_bar_height),
            ViewGroup.LayoutParams.MATCH_PARENT)
        setOnClickListener { onBackPressed() }
    }

    abstract fun getCenterView(): View?

    abstract fun getRightView(): View?

    abstract fun getBodyView(): View?

    /** A layout put in the body above the body view, or null. */
    abstract fun getExtraLayoutRes(): Int?
}
