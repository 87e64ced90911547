/*
 * Popup wrapping a BrushParamsSelectView that offers six brush colours. setBrushChangedListener
 * and reset only forward to that view, so they do nothing before createView has built it.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.view.View

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

// 画笔颜色选择弹窗
class ColorSelectorPopupWindow(context: Context) : BasePopupWindow(context) {

  private var brushParamsView: BrushParamsSelectView? = null

  override fun getPopupWidth(context: Context): Int {
    return DensityUtils.dip2px(context, 413.33f)
  }

  override fun getPopupHeight(context: Context): Int {
    return DensityUtils.dip2px(context, 202.66f)
  }

  fun setBrushChangedListener(listener: IBrushChangedListener?) {
    brushParamsView?.brushChangeListener = listener
  }

  fun reset() {
    brushParamsView?.triggerSelectedClicks()
  }

  override fun createView(context: Context): View {
    brushParamsView = BrushParamsSelectView(context)
    brushParamsView?.setColorOptions(
      arrayOf(
        context.resources.getColor(R.color.brush_blue),
        context.resources.getColor(R.color.brush_green),
        context.resources.getColor(R.color.brush_origin),
        context.resources.getColor(R.color.brush_red),
        context.resources.getColor(R.color.white),
        context.resources.getColor(R.color.black)
      ),
      arrayOf(1, 1, 1, 1, 0, 1)
    )
    // Returned as the popup content; from here on brushParamsView is non-null, which the
    // forwarding methods depend on.
    return brushParamsView!!
  }
}
