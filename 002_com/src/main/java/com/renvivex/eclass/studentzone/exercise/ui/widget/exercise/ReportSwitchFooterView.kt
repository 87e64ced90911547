/*
 * A plain TextView that SmartRefreshLayout uses as its footer. With the Translate spinner style it
 * moves along with the content. All pull, release, state and animation callbacks are empty, so the
 * footer never changes its own look. The only behaviour it defines is its close delay and the
 * capabilities it declines.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class ReportSwitchFooterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr), RefreshFooter {

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    /**
     * The layout measures and moves this TextView itself, with no wrapper.
     */
    override fun getView(): View = this

    /**
     * Colour themes the layout pushes to its footer are deliberately ignored, so the TextView
     * keeps its own styling.
     */
    override fun setPrimaryColors(vararg colors: Int) {
        // 不处理背景色
    }

    override fun onPulling(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {

    }

    override fun onReleasing(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {

    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The returned value is the delay in milliseconds before the layout closes the footer, so
        // 10 closes it almost at once.
        return 10 // 直接关闭
    }

    /**
     * Returning false declines the no-more-data state, so the text does not change for it.
     */
    override fun setNoMoreData(noMoreData: Boolean) = false

    override fun onReleased(layout: RefreshLayout?, footerHeight: Int, extendHeight: Int) {

    }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {

    }

    /**
     * Horizontal drag is declined, so onHorizontalDrag does nothing.
     */
    override fun isSupportHorizontalDrag() = false

    override fun onHorizontalDrag(percent: Float, offset: Int, maxOffset: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, footerHeight: Int, extendHeight: Int) {

    }
}
