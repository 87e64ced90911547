/*
 * Builds a screen made of a top navigation bar and a content area below it. createView inflates
 * the shared layout and finds the bar, the back button and the content container. It styles the
 * bar, the back icon and the divider through overridable hooks. It then fills the container with
 * the optional content layout and the bar with optional center and right views. Subclasses supply
 * these pieces through the abstract getters and handle the back button through onBackClick.
 * getView, getRootView and getContentView read lateinit fields, so they only work after createView
 * has run.
 */
package com.renvivex.eclass.client.base

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.display.BaseInteractModuleDisplay

/**
 * 二级菜单顶部栏
 *
 */
abstract class SecondaryBaseActivity : BaseInteractModuleDisplay() {

    /**
     * 当前整个activity显示的view
     */
    private lateinit var rootView: View

    /**
     * 返回按钮view
     */
    private lateinit var backView: ImageView

    /**
     * 头部导航view
     */
    private lateinit var navigationView: RelativeLayout

    /**
     * 应用主体内容的view，在此viewgroup中添加view
     */
    private lateinit var secondaryBaseRootView: LinearLayout

    /**
     * 内容view
     */
    private lateinit var contentView: View

    /**
     * 继承类可使用
     */
    protected fun getRootView(): View {
        return rootView
    }

    override fun getView(): View {
        return rootView
    }

    protected fun getContentView(): View {
        // Throws if createView has not run or getContentLayoutId returned null, since contentView
        // is then never assigned.
        return contentView
    }

    override fun createView(): View {
        rootView = View.inflate(context, R.layout.activity_secondary_base_client, null)

        // Must come before the styling below, which reads the lateinit fields that initViews
        // assigns.
        initViews()

        //填充头部
        navigationView.setBackgroundColor(getNavigationColor())
        backView.setImageResource(getBackIconRes())
        backView.setOnClickListener { onBackClick() }
        rootView.findViewById<View>(R.id.secondary_navigation_divider).setBackgroundColor(getDividerColor())

        //填充内容
        getContentLayoutId()?.run {
            contentView = View.inflate(context, this, null)
            // -1 is MATCH_PARENT, so the content fills the container in both directions.
            contentView.layoutParams = LinearLayout.LayoutParams(-1, -1)
            secondaryBaseRootView.addView(contentView)
        }

        // The content layout is added before the body view, so in the container the body view
        // comes after it.
        addCenterView()
        addRightView()
        addBodyView(secondaryBaseRootView)
        return rootView
    }

    private fun initViews() {
        backView = rootView.findViewById(R.id.secondary_back_view)
        navigationView = rootView.findViewById(R.id.secondary_navigation_iew)
        secondaryBaseRootView = rootView.findViewById(R.id.secondary_base_root_view)
    }

    /**
     * 添加中间view
     */
    private fun addCenterView() {
        getCenterView()?.run {
            // Keeps the width and height the view already had, so the returned view needs existing
            // layout params; only the centering rule is new.
            var param = RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height)
            param.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams = param
            navigationView.addView(this)
        }
    }

    /**
     * 添加右边view
     */
    private fun addRightView() {
        getRightView()?.run {
            var param = RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height)
            // The right margin comes from a dimension resource, converted to whole pixels.
            param.marginEnd = this@SecondaryBaseActivity.context.resources.getDimensionPixelSize(R.dimen.secondary_title_bar_right_margin)
            param.addRule(RelativeLayout.CENTER_VERTICAL)
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams = param
            navigationView.addView(this)
        }
    }

    /**
     * 添加底部body
     */
    private fun addBodyView(viewGroup: ViewGroup) {
        getBodyView()?.run {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            viewGroup.addView(this)
        }
    }

    /**
     *点击返回回调，默认无操作
     */
    protected open fun onBackClick() {

    }

    /**
     *返回图片
     */
    protected open fun getBackIconRes(): Int {
        return R.drawable.ic_nav_back_black
    }

    /**
     * 分割线颜色
     */
    protected open fun getDividerColor(): Int {
        return ContextCompat.getColor(context, R.color.gray_e4)
    }

    /**
     * 头部导航栏颜色
     */
    abstract fun getNavigationColor(): Int

    /**
     * 头部中间view
     */
    abstract fun getCenterView(): View?

    /**
     * 头部右边view
     */
    abstract fun getRightView(): View?

    /**
     * 子类Body view
     */
    abstract fun getBodyView(): View?

    /**
     * 内容view，一般为根据不同content，置换内容的view layoutRes id
     */
    abstract fun getContentLayoutId(): Int?

}
