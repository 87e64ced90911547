/*
 * Draws one board thumbnail as an ImageView: a background loaded through Glide, or plain white,
 * with the board's shapes on top and a rounded outline around it. setBoardVO and setPosition must
 * be called first, because refreshPreview does nothing while either is null. The first onDraw
 * loads the background and creates an off-screen shape bitmap the size of the view. Later draws
 * reuse that bitmap.
 */
package com.renvivex.eclass.studentzone.ui.board.preview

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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.board.IPreview
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.ShapeUtils

import java.lang.ref.SoftReference

/**
 * <p>
 * 预览图单个项
 * <p>
 */
class PreviewItem : AppCompatImageView,IPreview {

    private var previewCanvas: Canvas?=null
    private var shapeCanvas: Canvas? = null
    /**
     * Shape layer in ARGB_4444, created once at the size the view has on its first draw.
     */
    private var softShapeBitmap: SoftReference<Bitmap>?=null
    private var hasInitImage = false
    private var boaedVO: BoardVO? = null
    private var roundPath: Path? = null
    private var rectF: RectF? = null
    private var roundLayoutRadius = 4f
    /**
     * Stays null until setPosition is called.
     */
    private var position: Int? = null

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
        // onDraw must run to draw the shape layer and the outline.
        setWillNotDraw(false)
        roundPath = Path()
        rectF = RectF()
    }

    fun setBoardVO(boaedVO: BoardVO) {
        this.boaedVO = boaedVO
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The outline rectangle is rebuilt from the measured size on every layout.
        rectF?.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        setRoundPath()
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    private fun setRoundPath() {
        roundPath?.reset()
        roundPath?.addRoundRect(rectF, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW)
    }

    override fun refreshPreview() {
        position?.let {

            boaedVO?.let {
                val path = it.backgroundBitmapPath
                path?.let {
                    // This marker path selects a white background instead of loading a file.
                    if (path != "default_background_path") {
                        // Memory and disk caches are skipped so a background file rewritten at
                        // the same path is reloaded.
                        Glide.with(context).load(path)
                                .apply(RequestOptions().skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(this)
                    } else {
                        setImageResource(R.color.white)
                        invalidate()
                    }
                }
            }
        }
    }

    override fun onDraw(c: Canvas?) {
        super.onDraw(c)
        if (!hasInitImage) {
            refreshPreview()
            hasInitImage = true
            previewCanvas = c
            // Later size changes do not resize this bitmap.
            softShapeBitmap = SoftReference(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444))
            shapeCanvas = Canvas(softShapeBitmap?.get())
        }
        //清空上一次绘制的shape图层
        shapeCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        boaedVO?.let {
            it.shapeVO?.let {
                it.shapes?.let {
                    // The shapes are scaled into the view's full bounds.
                    ShapeUtils.drawShapesInCanvas(it, shapeCanvas,
                            RectF(0f, 0f, width.toFloat(), height.toFloat()))
                }
            }
        }

        // The shape layer is painted over the background that super.onDraw has already drawn.
        c?.drawBitmap(softShapeBitmap?.get(), null,
                RectF(0f, 0f, width.toFloat(), height.toFloat()), null)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = ResourcesCompat.getColor(resources, R.color.preview_bg, null)
        // The outline is only stroked, in the preview_bg colour, along the rounded path built in
        // onLayout.
        c?.drawPath(roundPath, paint)
    }
}
