/*
 * Provides a popup that sits above an anchor view and draws a small white pointer triangle under
 * its content. Subclasses supply the content view and the width and height used for placement.
 * showAtAnchor works out the offsets and stores the pointer's x relative to the popup's left edge.
 * TriangleFrame.onDraw reads that shared value and draws the pointer. After showing, the code
 * hides the navigation bar and lightly dims the window behind.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

abstract class BasePopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Pointer tip x in the popup's own coordinates; 0 means centre the pointer.
     */
    private var trianglePivotX: Int = 0

    private val brushParamsSelectView = BrushParamsSelectView(context).apply {
        setColorOptions(
            arrayOf(
                context.resources.getColor(R.color.brush_blue),
                context.resources.getColor(R.color.brush_green),
                context.resources.getColor(R.color.brush_origin),
                context.resources.getColor(R.color.brush_red),
                context.resources.getColor(R.color.white),
                context.resources.getColor(R.color.black)
            ),
            arrayOf(1,       1,            1,            1,          0,            1)
        )

    }

    abstract fun getPopupWidth(context: Context): Int

    abstract fun getPopupHeight(context: Context): Int

    abstract fun createView(context: Context): View

    /**
     * The content is wrapped in TriangleFrame so the pointer is drawn under whatever createView
     * returns.
     */
    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = TriangleFrame(context).apply {
            addView(createView(context))
        }
    }

    /** The content's frame, with the pointer drawn under it (no view cache: it looks nothing up). */
    @ContainerOptions(CacheImplementation.NO_CACHE)
    private inner class TriangleFrame(context: Context) : FrameLayout(context) {
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            private val padding = DensityUtils.dip2px(context, 16f)
            private val path = Path()
            private val triangleWidth = DensityUtils.dip2px(context, 16f)
            private val triangleHeight = DensityUtils.dip2px(context, 10.67f)

            init {
                // ViewGroups skip onDraw by default; without this the triangle would never be
                // painted.
                setWillNotDraw(false)
                // The bottom padding reserves a 16dp band below the content, and the triangle is
                // drawn inside it.
                setPadding(0, 0, 0, padding)
                paint.apply {
                    color = Color.WHITE
                    style = Paint.Style.FILL
                }
            }

            /**
             * The triangle's base lies on the top of the padding band and its tip points down by
             * triangleHeight. Because 10.67dp is less than 16dp, the tip stays inside the view.
             */
            override fun onDraw(canvas: Canvas?) {
                super.onDraw(canvas)
                path.reset()
                if (trianglePivotX == 0) {
                    path.run {
                        moveTo((width / 2).toFloat(), (height + triangleHeight - padding).toFloat())
                        lineTo((width / 2 - triangleWidth / 2).toFloat(), (height - padding).toFloat())
                        lineTo((width / 2 + triangleWidth / 2).toFloat(), (height - padding).toFloat())
                        close()
                    }
                } else {
                    path.run {
                        moveTo(trianglePivotX.toFloat(), (height + triangleHeight - padding).toFloat())
                        lineTo((trianglePivotX - triangleWidth / 2).toFloat(), (height - padding).toFloat())
                        lineTo((trianglePivotX + triangleWidth / 2).toFloat(), (height - padding).toFloat())
                        close()
                    }
                }
                canvas?.drawPath(path, paint)
            }
        }

    /**
     *  show popup window
     *  @param anchor 锚点View
     *  @param pivotX 指针顶部PivotX
     */
    fun showAtAnchor(anchor: View?, pivotX: Int) {
        // set anchor dropDown pos
        val x = ((anchor?.width ?: 0) - getPopupWidth(context)) /2
        // The pivot is converted from anchor coordinates to popup coordinates. For example, with
        // an anchor width of 100 and a popup width of 300, x is -100, so a pivotX of 50 becomes
        // 150, the popup's middle.
        trianglePivotX = if (pivotX == 0) 0 else (pivotX - x)

        // This negative offset moves the popup up from the anchor's bottom so that it sits above
        // the anchor, with room for the 16dp pointer band.
        val y = - ((anchor?.height ?: 0) + getPopupHeight(context) + DensityUtils.dip2px(context, 16f))

        // The popup is shown non-focusable and only made focusable after the navigation bar is
        // hidden and the dim is applied. update() pushes each focus change to the window.
        isFocusable = false
        update()
        super.showAsDropDown(anchor, x, y)

        hideBottomUIMenu()
        dimBehind(this)
        isFocusable = true
        update()

    }

    private fun hideBottomUIMenu() {
        // The flags are OR'd onto the popup window's root view, so existing system UI flags are
        // kept.
        val decorView = contentView.rootView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun dimBehind(popup: PopupWindow) {
        val container = popup.contentView.rootView
        val context = popup.contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.apply {
            (container.layoutParams as WindowManager.LayoutParams).apply {
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                dimAmount = 0.05f
                updateViewLayout(container, this)
            }
        }
    }
}
