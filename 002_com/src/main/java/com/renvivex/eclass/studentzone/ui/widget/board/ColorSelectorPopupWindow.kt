/*
 * Hosts a BrushParamsSelectView preloaded with six brush colors from resources in a fixed-size
 * popup. Brush changes reach the caller through setBrushChangeListener, which passes the listener
 * straight to that view.
 */
package com.renvivex.eclass.studentzone.ui.widget.board

import android.content.Context
import android.view.View

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.listener.IBrushChangedListener

class ColorSelectorPopupWindow(context: Context) : BasePopupWindow(context) {
    private var brushParamsSelectView: BrushParamsSelectView? = null

    override fun getWindowViewWidth(context: Context): Int {
        return DensityUtils.dip2px(context, 413.33f)
    }

    override fun getWindowViewHeight(context: Context): Int {
        return DensityUtils.dip2px(context, 202.66f)
    }

    override fun initContentView(context: Context): View {
        brushParamsSelectView = BrushParamsSelectView(context)
        // The second array pairs with the colors by index, so its single 0 belongs to white.
        brushParamsSelectView?.initColors(
            arrayOf(context.resources.getColor(R.color.brush_blue),
                context.resources.getColor(R.color.brush_green),
                context.resources.getColor(R.color.brush_origin),
                context.resources.getColor(R.color.brush_red),
                context.resources.getColor(R.color.white),
                context.resources.getColor(R.color.black)),
            arrayOf(1, 1, 1, 1, 0, 1))
        return brushParamsSelectView!!
    }

    /**
     * Has no effect until initContentView has created the selector view, since the call goes
     * through a null-checked reference.
     */
    fun setBrushChangeListener(listener: IBrushChangedListener?) {
        brushParamsSelectView?.setBrushChangeListener(listener)
    }
}
