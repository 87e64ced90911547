/*
 * Image view that renders one page thumbnail in three layers: a background image, or plain white
 * for the default path, then that page's shapes from WriteBoardsManager, then a rounded-rectangle
 * border. setPosition and writeBoardsManager must both be set before the first draw, because
 * onDraw dereferences them with !!. The background is fetched only on the first onDraw; later
 * refreshes go through preview(), which reads the manager's current page, so callers set
 * currentPosition first.
 */
package com.renvivex.eclass.client.view.board.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.board.IPreview
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager
import com.renvivex.libpostil.ShapeUtils

class PreviewItem : AppCompatImageView, IPreview {
    /**
     * Stays null until setPosition; while it is null, no shapes are looked up.
     */
    private var position: Int? = null
    private var clipPath: Path? = null
    private var bounds: RectF? = null
    private var radius = 4.0f
    var writeBoardsManager: WriteBoardsManager? = null
    /**
     * Set on the first onDraw, so the background is loaded once per view rather than on every
     * redraw.
     */
    private var initialized = false
    private var canvas: Canvas? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        setWillNotDraw(false)
        clipPath = Path()
        bounds = RectF()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bounds track the measured size, so the border path is rebuilt on each layout.
        bounds?.set(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat())
        updateClipPath()
    }

    fun setPosition(i: Int) {
        position = i
    }

    private fun updateClipPath() {
        clipPath?.reset()
        clipPath?.addRoundRect(bounds, radius, radius, Path.Direction.CW)
    }

    override fun preview() {
        val tempPath = writeBoardsManager?.getCurrentBackgroundBitmapPath()

        if ("default_background_path" != tempPath) {
            Glide.with(context)
                .load(tempPath)
                .apply(RequestOptions().skipMemoryCache(true))
                .into(this)
        } else {
            setImageResource(R.color.white)
            invalidate()
        }

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!initialized) {
            // load the background of this item's page, then restore the manager's current page
            val tempPosition = writeBoardsManager?.currentPosition

            writeBoardsManager?.currentPosition = position!!
            preview()
            writeBoardsManager?.currentPosition = tempPosition!!

            initialized = true
            this.canvas = canvas
        }
        val shapeVO = position?.let {
             writeBoardsManager!!.getShapeVO(it)
        }
        val shapeVOS = shapeVO?.shapes
        // 绘制 shape
        ShapeUtils.drawShapes(shapeVOS, canvas, RectF(0F, 0F, width.toFloat(), height.toFloat()))
        // 绘制边框
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = ResourcesCompat.getColor(resources, R.color.preview_bg, null)
        // The path is only stroked as a border; the image is not clipped to it.
        canvas?.drawPath(clipPath, paint)
    }
}
