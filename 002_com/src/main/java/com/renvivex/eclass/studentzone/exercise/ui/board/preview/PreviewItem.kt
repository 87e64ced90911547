/*
 * Image view that renders one board thumbnail in three layers: a background image loaded by
 * loadBackground, the board's shapes drawn onto an offscreen bitmap, and a rounded outline.
 * setBoardVO and setPosition need to be called before the first draw, because onDraw triggers
 * loadBackground only once and that call exits while position is null. onLayout sizes bounds and
 * rebuilds the outline path that onDraw strokes.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.ShapeUtils
import java.lang.ref.SoftReference

/**
 * 功能描述：预览 item 组件
 */

class PreviewItem : AppCompatImageView {
    private var boardVO: BoardVO? = null
    private var position: Int? = null                 // 仅用于加载图片
    private var clipPath: Path? = null
    private var bounds: RectF? = null
    private val cornerRadius = 4f                 // 圆角半径
    /**
     * Set on the first onDraw; gates the one-time background load and bitmap allocation.
     */
    private var drawn = false
    /**
     * The collector may reclaim the bitmap under memory pressure.
     */
    private var bitmapRef: SoftReference<Bitmap>? = null
    private var bitmapCanvas: Canvas? = null
    private var drawCanvas: Canvas? = null

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        initialize()
    }

    private fun initialize() { // 允许执行 onDraw
        setWillNotDraw(false)
        clipPath = Path()
        bounds = RectF()
    }

    /**
     * 设置预览 item 对应的数据
     */
    fun setBoardVO(boaedVO: BoardVO) {
        boardVO = boaedVO
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bounds follow the measured size, so the outline tracks the view's size after each
        // layout.
        bounds?.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        updateClipPath()
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    private fun updateClipPath() {
        clipPath?.reset()
        // Corners use a radius of 4 pixels on both axes.
        clipPath?.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    /**
     * 加载预览 item 对应背景
     */
    fun loadBackground() {
        if (position == null) {
            return
        }
        boardVO?.let {
            it.backgroundBitmapPath?.let {
                // This marker value shows plain white; any other path is loaded by Glide with its
                // memory cache bypassed.
                if (it == "default_background_path") {
                    setImageResource(R.color.white)
                    invalidate()
                } else {
                    Glide.with(context)
                        .load(it)
                        .apply(RequestOptions().skipMemoryCache(true))
                        .into(this)
                }
            }
        }
    }

    /**
     * 绘制图形，采用离屏绘制
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (!drawn) {
            loadBackground()
            drawn = true
            this.drawCanvas = canvas
            // The bitmap takes the view size at first draw and is not re-created afterwards.
            // ARGB_4444 uses 2 bytes per pixel, so a 200×150 view takes 60,000 bytes.
            bitmapRef = SoftReference<Bitmap>(
                Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_4444
                )
            )
            bitmapCanvas = Canvas(bitmapRef?.get())
        }

        // Clears the offscreen bitmap on every draw so shapes from earlier frames do not pile up.
        bitmapCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        boardVO?.let {
            if (it.shapeVO != null && it.shapeVO!!.shapes != null) {
                ShapeUtils.drawShapes(
                    it.shapeVO!!.shapes,
                    bitmapCanvas,
                    RectF(0f, 0f, width.toFloat(), height.toFloat())
                )
            }
        }
        // A null source rectangle draws the whole bitmap, scaled into the view rectangle.
        canvas?.drawBitmap(
            bitmapRef?.get(), null,
            RectF(0f, 0f, width.toFloat(), height.toFloat()), null
        )
        var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = ResourcesCompat.getColor(resources, R.color.preview_bg, null)
        // clipPath is stroked as a border here; nothing is clipped.
        canvas?.drawPath(clipPath, strokePaint)
    }
}
