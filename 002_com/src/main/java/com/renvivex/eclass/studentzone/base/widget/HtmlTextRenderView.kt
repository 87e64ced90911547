package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.SVG
import com.renvivex.eclass.studentzone.base.widget.html.HtmlTextView
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.ImageUtils

import java.io.File

import org.scilab.forge.jlatexmath.core.Insets
import org.scilab.forge.jlatexmath.core.TeXFormula

open class HtmlTextRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HtmlTextView(context, attrs, defStyleAttr) {

    companion object

    private val displayMetrics = context.resources.displayMetrics

    init {
        setLineSpacing(0f, 1.2f)
    }

    fun setHtmlText(text: String) {
        // The ↵ character is removed before parsing, and imageGetter is passed along so every
        // image source in the markup is resolved by resolveDrawable.
        setText(parseHtml(text.replace("↵", ""), imageGetter))
    }

    /**
     * Empty hook for subclasses, called with the source string only when LaTeX rendering throws;
     * Glide bitmap and SVG failures never reach it.
     */
    open fun onImageLoadFailed(source: String) {

    }

    protected val imageGetter = Html.ImageGetter {
        resolveDrawable(it)
    }

    /**
     * A drawable is always returned immediately. For an empty source it has no bitmap and empty
     * bounds, so it draws nothing. For non-LaTeX sources it starts empty and is filled
     * asynchronously by the same instance.
     */
    private fun resolveDrawable(source: String): URLDrawable {
        val urlDrawable = URLDrawable()
        if (TextUtils.isEmpty(source)) return urlDrawable
        if (source.startsWith("latex://")) {
            try {
                val mathStr = source.substring("latex://".length)
                val formula = TeXFormula(mathStr)
                // The size is the text size in pixels divided by density: a 48 px text size at
                // density 3.0 gives 16.
                val icon = formula.TeXIconBuilder()
                        .setStyle(0)//超大显示模式，省略该字段就是DISPLAY模式，可根据需求不同字段
                        .setSize(textSize / displayMetrics.density)//设置Tex字段显示的大小，这里也可以Tex字段设置dp大小
                        .setWidth(2, 1000f, 0)//设置最大宽度限制，字段太长时会自动换行
                        .setIsMaxWidth(true)//上面设置生效
                        .setInterLineSpacing(2, 5f)//设置行间间距，用于换行的尺寸
                        .build()
                icon.setInsets(Insets(5, 5, 5, 5))
                val bitmap = Bitmap.createBitmap(icon.iconWidth, icon.iconHeight,
                        Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Color 0 is fully transparent, so the view's own background shows around the
                // formula.
                canvas.drawColor(0) //default background
                icon.paintIcon(canvas, 0, 0)
                urlDrawable.setBitmap(bitmap)
                // LaTeX bitmaps keep their pixel size; unlike other images they are not scaled by
                // density or capped to the view width.
                urlDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
                invalidate()
                // Reassigning the text makes the spans measure again with the drawable's new
                // bounds.
                text = text
            } catch (e: Exception) {
                e.printStackTrace()
                onImageLoadFailed(source)
            }
        } else {
            Glide.with(context).asBitmap()
                    .a(object : RequestListener<Bitmap> {
                        // On a bitmap failure the same source is retried as SVG into the same
                        // placeholder. Returning false leaves Glide's own failure handling in
                        // place.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            Logger.log("HtmlTextView", "onLoadFailed ${e?.message}")
                            tryLoadSvg(source, urlDrawable)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .load(source)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // Posting runs the update on the view's message queue, so bounds and
                            // text are changed on the UI thread.
                            this@HtmlTextRenderView.post(object : Runnable {
                                override fun run() {
                                    setBitmapOnDrawable(resource, urlDrawable)
                                }

                            })
                        }
                    })
        }
        return urlDrawable
    }

    /**
     * Bounds scale the bitmap by density, then cap the width at 60% of the view's current width
     * while keeping the aspect ratio. Example: a 200x100 bitmap at density 3 becomes 600x300; in a
     * 500 px view maxWidth is 300, so the result is 300x150. A view width of 0 gives maxWidth 0,
     * which is outside 1..imageWidth, so no cap is applied. Images already narrower than the cap
     * keep their scaled size.
     */
    private fun setBitmapOnDrawable(
        bitmap: Bitmap,
        urlDrawable: URLDrawable
    ) {
        try {
            urlDrawable.setBitmap(bitmap)
            var imageWidth = (bitmap.width * displayMetrics.density).toInt()
            var imageHeight = (bitmap.height * displayMetrics.density).toInt()
            val maxWidth = (this.width * 0.6).toInt()
            if (maxWidth in 1..imageWidth) {
                imageHeight = (imageHeight * (maxWidth.toFloat() / imageWidth)).toInt()
                imageWidth = maxWidth
            }
            urlDrawable.setBounds(0, 0, imageWidth, imageHeight)
            invalidate()
            // Reassigning the text forces the image spans to be measured again with the updated
            // bounds.
            text = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Second attempt for sources that did not load as a bitmap. The resource arrives as a File and
     * is parsed with AndroidSVG, then rendered to a Picture and converted to a bitmap. That bitmap
     * is applied like any other image. Parse or render errors are only printed; onImageLoadFailed
     * is not called.
     */
    private fun tryLoadSvg(source: String, drawable: URLDrawable) {
        Logger.log("HtmlTextView", "tryLoadSVG $source")
        Glide.with(context).e().load(source).into(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                try {
                    val svg = SVG.getFromInputStream(resource.inputStream())
                    val picture = svg.renderToPicture()
                    val pictureDrawable = PictureDrawable(picture)
                    val bitmap = ImageUtils.drawableToBitmap(pictureDrawable)
                    this@HtmlTextRenderView.post(object : Runnable {
                        override fun run() {
                            setBitmapOnDrawable(bitmap, drawable)
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * Placeholder handed to the HTML parser before its image exists. It draws nothing until
     * setBitmap is called, then stretches the bitmap to fill its bounds.
     */
    inner class URLDrawable : BitmapDrawable() {
        private var bitmap: Bitmap? = null
        private val destRect = Rect()
        fun setBitmap(bitmap: Bitmap?) { this.bitmap = bitmap }
        override fun draw(canvas: Canvas) {
            bitmap?.apply {
                // Right and bottom serve as the size because every setBounds call here places the
                // drawable at 0,0.
                destRect.set(0, 0, bounds.right, bounds.bottom)
                canvas.drawBitmap(this, null, destRect, paint)
            }
        }
    }
}
