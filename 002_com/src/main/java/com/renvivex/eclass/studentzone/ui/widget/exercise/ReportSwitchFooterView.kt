/*
 * A plain TextView serves as a SmartRefreshLayout footer. It takes no part in the refresh process:
 * every drag, state and colour callback is empty, so the footer only shows its text. It moves with
 * the content while the layout is pulled, has no horizontal drag and does not handle the
 * no-more-data state. Its text is never changed here and must be set from outside.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class ReportSwitchFooterView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : TextView(context, attributeSet, style), RefreshFooter {
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the footer slide in with the content as it is dragged, instead of
        // staying fixed behind it.
        return SpinnerStyle.Translate
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun getView(): View {
        return this
    }

    override fun isSupportHorizontalDrag(): Boolean {
        // false keeps SmartRefreshLayout from sending horizontal drag events, although
        // onHorizontalDrag is empty anyway.
        return false
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onReleasing(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {
    }

    override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // The return value is the delay in milliseconds before the layout finishes closing; 10 ms
        // makes it close almost at once.
        return 10
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // false reports that this footer does not show a no-more-data state.
        return false
    }

    override fun onPulling(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout?, footerHeight: Int, extendHeight: Int) {
    }
}
