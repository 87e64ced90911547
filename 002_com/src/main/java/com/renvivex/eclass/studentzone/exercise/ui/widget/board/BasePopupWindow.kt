/*
 * Base for popups that float above an anchor with a white arrow pointing down at it. Subclasses
 * give the content through createView and its size through getPopupWidth and getPopupHeight. The
 * constructor wraps that content in a FrameLayout with a 16 dp bottom padding band, where the
 * arrow is drawn. showAtAnchor computes the offsets and stores arrowOffset for the container's
 * onDraw to read. It then shows the popup, sets immersive flags and dimming on the popup's window,
 * and only then makes it focusable.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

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
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

abstract class BasePopupWindow(private val context: Context) : PopupWindow(context) {
    private val brushParamsSelectView = BrushParamsSelectView(context).apply {
        setBrushColors(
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
    }
    
    /**
     * Arrow tip x in popup pixels, where 0 means centered; showAtAnchor writes it and the
     * container's onDraw reads it.
     */
    private var arrowOffset: Int = 0
    
    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val container = object : FrameLayout(context) {
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
            private val path = Path()
            private val arrowWidth = DensityUtils.dp2px(context, 16f)
            private val arrowHeight = DensityUtils.dp2px(context, 10.67f)
            private val bottomOffset = DensityUtils.dp2px(context, 16f)
            
            init {
                // FrameLayout skips onDraw when it has no background, so this is needed for the
                // arrow to appear.
                setWillNotDraw(false)
                setPadding(0, 0, 0, bottomOffset)
            }
            
            override fun onDraw(canvas: Canvas?) {
                super.onDraw(canvas)
                
                // The triangle's base lies at height - bottomOffset, on top of the padding band,
                // and its tip lies arrowHeight lower; at density 2 a 232 px view has its base at y
                // 200 and its tip near y 221.
                path.reset()
                
                // 使用保存的偏移量绘制箭头
                if (arrowOffset == 0) {
                    // 默认居中
                    path.moveTo((width / 2).toFloat(), (height + arrowHeight - bottomOffset).toFloat())
                    path.lineTo((width / 2 - arrowWidth / 2).toFloat(), (height - bottomOffset).toFloat())
                    path.lineTo((width / 2 + arrowWidth / 2).toFloat(), (height - bottomOffset).toFloat())
                    path.close()
                } else {
                    path.moveTo(arrowOffset.toFloat(), (height + arrowHeight - bottomOffset).toFloat())
                    path.lineTo((arrowOffset - arrowWidth / 2).toFloat(), (height - bottomOffset).toFloat())
                    path.lineTo((arrowOffset + arrowWidth / 2).toFloat(), (height - bottomOffset).toFloat())
                    path.close()
                }
                
                canvas?.drawPath(path, paint)
            }
        }
        // createView runs inside this constructor, before the subclass's own property initializers
        // have run.
        container.addView(createView(container.context))
        contentView = container
    }
    
    // 由子类提供弹窗的内容视图
    abstract fun createView(context: Context): View
    
    private fun setImmersiveMode() {
        // 设置 contentView 所属 Window 的 DecorView 为沉浸式模式
        val rootView = contentView.rootView
        rootView.systemUiVisibility = rootView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        rootView.systemUiVisibility = rootView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
    private fun applyDimming(window: PopupWindow) {
        val root = window.contentView.rootView
        val windowManager = window.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // This cast holds only once the popup is attached to the WindowManager, so applyDimming
        // must run after showAsDropDown.
        val layoutParams = root.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.05f
        windowManager.updateViewLayout(root, layoutParams)
    }
    
    fun showAtAnchor(anchor: View?, arrowOffset: Int) {
        val popupWidth = getPopupWidth(context)
        val popupHeight = getPopupHeight(context)
        
        // 计算x坐标，使其相对于anchor居中
        val offsetX = ((anchor?.width ?: 0) - popupWidth) / 2
        // The caller gives the arrow x relative to the anchor's left edge, and subtracting offsetX
        // makes it relative to the popup; with a 300 px anchor and a 200 px popup, offsetX is 50,
        // so 120 becomes 70.
        this.arrowOffset = if (arrowOffset == 0) 0 else (arrowOffset - (((anchor?.width ?: 0) - popupWidth) / 2))
        
        // 计算y坐标，使其位于anchor上方
        val offsetY = -(popupHeight + DensityUtils.dp2px(context, 16f) + (anchor?.height ?: 0))
        
        // 先调用 update，再调用 showAsDropDown
        isFocusable = false
        // The popup is shown without focus, gets its immersive and dim flags, and only then is
        // made focusable through the second update.
        update()
        super.showAsDropDown(anchor, offsetX, offsetY)
        setImmersiveMode()
        applyDimming(this)
        isFocusable = true
        update()
    }
    
    abstract fun getPopupWidth(context: Context): Int
    abstract fun getPopupHeight(context: Context): Int
}
