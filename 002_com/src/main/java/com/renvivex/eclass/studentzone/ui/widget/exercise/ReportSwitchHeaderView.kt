/*
 * A plain TextView serves as a SmartRefreshLayout header. All pull, release, state and colour
 * callbacks do nothing, so it only shows its text. It moves with the content while the layout is
 * pulled and turns down horizontal drag. The text it shows is never changed here and must be set
 * from outside.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class ReportSwitchHeaderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : TextView(context, attributeSet, style), RefreshHeader {
    override fun onPulling(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the header slide down with the content during a pull, instead of staying
        // fixed behind it.
        return SpinnerStyle.Translate
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun getView(): View {
        return this
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {
    }

    override fun onReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // The returned value is the delay in milliseconds before the header finishes closing; 10
        // keeps it brief.
        return 10
    }

    override fun isSupportHorizontalDrag(): Boolean {
        // false keeps SmartRefreshLayout from sending horizontal drag events to this header.
        return false
    }

    override fun onReleased(refreshLayout: RefreshLayout?, headerHeight: Int, extendHeight: Int) {

    }
}
