package com.renvivex.eclass.libhtml

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.SVG
import com.renvivex.eclass.libhtml.utils.DensityUtils
import com.renvivex.eclass.libhtml.utils.ImageUtils
import org.scilab.forge.jlatexmath.core.Insets
import org.scilab.forge.jlatexmath.core.TeXFormula
import java.io.File
import java.io.FileInputStream

/**
 * 支持LaTeX公式及图片渲染的view
 */
open class HtmlTextRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HtmlTextView(context, attrs, defStyleAttr) {
    private val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    /**
     * Returns the same URLDrawable it later fills, so whatever holds it draws the image once the
     * bitmap and bounds are set.
     */
    protected val imageGetter: Html.ImageGetter = object : Html.ImageGetter {
        override fun getDrawable(source: String?): Drawable {
            return loadDrawable(source)
        }

        fun loadDrawable(source: String?): URLDrawable {
            val urlDrawable = URLDrawable()
            // A null or empty source yields an empty drawable with zero bounds.
            if (TextUtils.isEmpty(source)) return urlDrawable
            if (source!!.startsWith("latex://")) {
                try {
                    val latex = source.substring(8)
                    val teXFormula = TeXFormula(latex)
                    val teXIcon = teXFormula.TeXIconBuilder()
                            .setStyle(0)
                            .setSize(textSize / displayMetrics.density)
                            .setWidth(2, 1000f, 0)
                            .setIsMaxWidth(true)
                            .setInterLineSpacing(2, 5f)
                            .build()
                    teXIcon.insets = Insets(5, 5, 5, 5)
                    val bitmap = Bitmap.createBitmap(teXIcon.iconWidth, teXIcon.iconHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.TRANSPARENT)
                    teXIcon.paintIcon(canvas, 0, 0)
                    urlDrawable.setBitmap(bitmap)
                    urlDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
                    // Reassigning the text forces a re-layout so the new bounds are measured.
                    invalidate()
                    text = getText()
                } catch (e: Exception) {
                    e.printStackTrace()
                    onRenderError(source)
                }
            } else {
                Glide.with(context).asBitmap().listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        Log.i("HtmlTextView", "onLoadFailed ${e?.message}")
                        // A failed bitmap load retries the same source as an SVG file; returning
                        // false leaves Glide's own failure handling in place.
                        loadSvg(source, urlDrawable)
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                }).load(source).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        showResource(bitmap, transition)
                    }

                    fun showResource(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Posted to the UI queue because applyBitmap reads the view's width and
                        // changes the text.
                        post {
                            applyBitmap(bitmap, urlDrawable, source)
                        }
                    }
                })
            }
            return urlDrawable
        }
    }

    private fun applyBitmap(bitmap: Bitmap, urlDrawable: URLDrawable, source: String) {
        try {
            urlDrawable.setBitmap(bitmap)
            // Bitmap pixels are scaled by density and then capped at 60% of the view width,
            // keeping the aspect ratio. At density 2, a 300x100 bitmap becomes 600x200; in a 500
            // px wide view maxWidth is 300, which gives 300x100. A view width of zero skips the
            // cap.
            var width = (bitmap.width * displayMetrics.density).toInt()
            var height = (bitmap.height * displayMetrics.density).toInt()
            val maxWidth = (this@HtmlTextRenderView.width * 0.6).toInt()
            if (maxWidth in 1 until width) {
                val ratio = maxWidth.toFloat() / width
                height = (height * ratio).toInt()
                width = maxWidth
            }
            urlDrawable.setBounds(0, 0, width, height)
            invalidate()
            text = getText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadSvg(source: String, urlDrawable: URLDrawable) {
        Glide.with(context).asFile().load(source).into(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                showSvg(resource, transition)
            }

            fun showSvg(resource: File, transition: Transition<in File>?) {
                try {
                    // The SVG is rendered to a Picture and turned into a bitmap, so it goes
                    // through the same sizing path as other images.
                    val svg = SVG.getFromInputStream(FileInputStream(resource))
                    val picture = svg.renderToPicture()
                    val pictureDrawable = PictureDrawable(picture)
                    val bitmap = ImageUtils.toBitmap(pictureDrawable)
                    post {
                        applyBitmap(bitmap, urlDrawable, source)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    open fun onRenderError(source: String?) {
    }

    /**
     * Also recolours every span in dotSpanList so those spans follow the text colour.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        try {
            if (dotSpanList != null && dotSpanList.isNotEmpty()) {
                for (dotSpan in dotSpanList) {
                    dotSpan.setTextColor(color)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        setLineSpacing(0f, 1.2f)
        // Adds 2 dp below whatever bottom padding is already set.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + DensityUtils.dpToPx(context, 2f))
    }

    fun setHtmlText(htmlText: String) {
        // Removes ↵ characters and style blocks before the HTML is parsed.
        text = parseHtml(stripStyleTags(htmlText.replace("↵", "")), imageGetter)
    }

    inner class URLDrawable : BitmapDrawable() {
        private var bitmap: Bitmap? = null
        private val destRect = Rect()
        override fun setBitmap(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }

        override fun draw(canvas: Canvas) {
            if (bitmap != null) {
                // Stretches the bitmap over the whole bounds rectangle, so setBounds alone decides
                // the size shown.
                destRect[0, 0, bounds.right] = bounds.bottom
                canvas.drawBitmap(bitmap!!, null, destRect, paint)
            }
        }

    }

    companion object
}
