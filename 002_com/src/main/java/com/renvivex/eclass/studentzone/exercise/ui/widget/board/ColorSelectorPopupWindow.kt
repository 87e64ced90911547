/*
 * Shows a popup holding a BrushParamsSelectView loaded with six brush colors. Each color is paired
 * by index with an entry of a same-length widths array, and the white entry gets 0.
 * setBrushChangedListener passes the listener straight to that view. It only takes effect after
 * createView has built the view; before that, the safe call leaves the listener unset.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.view.View
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.listener.IBrushChangedListener

class ColorSelectorPopupWindow(context: Context) : BasePopupWindow(context){

    private var brushParamsView: BrushParamsSelectView? = null

    override fun createView(context: Context): View {
        brushParamsView = BrushParamsSelectView(context)
        val colors = arrayOf(
            context.resources.getColor(R.color.brush_blue),
            context.resources.getColor(R.color.brush_green),
            context.resources.getColor(R.color.brush_origin),
            context.resources.getColor(R.color.brush_red),
            context.resources.getColor(R.color.white),
            context.resources.getColor(R.color.black)
        )
        val widths = arrayOf(1, 1, 1, 1, 0, 1)
        brushParamsView?.setBrushColors(colors, widths)
        return brushParamsView!!
    }

    override fun getPopupWidth(context: Context): Int {
        return DensityUtils.dp2px(context, WindowSize.WIDTH)
    }

    override fun getPopupHeight(context: Context): Int {
        return DensityUtils.dp2px(context, WindowSize.HEIGHT)
    }

    /**
     * Passing null clears the view's current listener.
     */
    fun setBrushChangedListener(listener: IBrushChangedListener?) {
        brushParamsView?.brushChangeListener = listener
    }

    private object WindowSize {
        const val WIDTH = 413.33f
        const val HEIGHT = 202.66f
    }
}
