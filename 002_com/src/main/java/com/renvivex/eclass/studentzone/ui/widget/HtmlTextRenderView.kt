package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.SVG
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.ImageUtils
import com.renvivex.eclass.studentzone.ui.widget.html.HtmlTextView
import org.scilab.forge.jlatexmath.core.Insets
import org.scilab.forge.jlatexmath.core.TeXConstants
import org.scilab.forge.jlatexmath.core.TeXFormula
import java.io.File
import java.io.FileInputStream

open class HtmlTextRenderView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = 0
) : HtmlTextView(context, attributeSet, style) {

    /**
     * Density from these metrics converts between pixels and density-independent units for formula
     * size and image scaling.
     */
    internal val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    init {
        setLineSpacing(0f, 1.2f)
    }

    /**
     * Returns a URLDrawable in every case; an empty or null source gives one with no bitmap and
     * zero bounds, which draws nothing.
     */
    protected val imageGetter = object : Html.ImageGetter {
        override fun getDrawable(source: String?): URLDrawable {
            val drawable = URLDrawable()
            if (source == null || TextUtils.isEmpty(source)) {
                return drawable
            }
            if (source.startsWith("latex://")) {
                val latex = source.substring(8)
                val formula = TeXFormula(latex)
                val icon = formula.TeXIconBuilder()
                        .setStyle(TeXConstants.STYLE_DISPLAY)
                        .setSize(textSize / displayMetrics.density)
                        .setWidth(TeXConstants.UNIT_PIXEL, 1000f, TeXConstants.ALIGN_LEFT)
                        .setIsMaxWidth(true)
                        .setInterLineSpacing(TeXConstants.UNIT_PIXEL, 5f)
                        .build()
                // The 5 px insets on each side enlarge iconWidth and iconHeight, which size the
                // bitmap below.
                icon.insets = Insets(5, 5, 5, 5)
                val bitmap = Bitmap.createBitmap(icon.iconWidth, icon.iconHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.TRANSPARENT)
                icon.paintIcon(canvas, 0, 0)
                drawable.toDrawBitmap = bitmap
                // Bounds equal the raw bitmap size here, without the density scaling that
                // setBitmapToUI applies.
                drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                invalidate()
                text = text
            } else {
                Glide.with(context)
                        .asBitmap()
                        .listener(object : RequestListener<Bitmap> {
                            // Bitmap decoding failed, the source may be an SVG image
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                Logger.i("HtmlTextView", "onLoadFailed ${e?.message}")
                                tryLoadSVG(source, drawable)
                                // Returning false leaves failure handling to Glide's normal path
                                // after the SVG attempt has been started.
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // Returning false lets the bitmap continue on to the target passed
                                // to into().
                                return false
                            }

                        })
                        .load(source)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Posting runs the update from the view's message queue, after the
                                // current callback finishes.
                                post {
                                    setBitmapToUI(resource, drawable, source)
                                }
                            }
                        })
            }
            return drawable
        }
    }

    /**
     * Scales the bitmap by density, then caps width at MAX_RATE of the view width, keeping the
     * aspect ratio: 200x100 at density 3 becomes 600x300, and in an 800 px view the cap is 480,
     * giving 480x240. Before layout the view width is 0, maxWidth is below 1 and no cap applies.
     */
    internal fun setBitmapToUI(resource: Bitmap, urlDrawable: URLDrawable, source: String) {
        try {
            urlDrawable.toDrawBitmap = resource
            var width = (resource.width * displayMetrics.density).toInt()
            var height = (resource.height * displayMetrics.density).toInt()
            val maxWidth = (MAX_RATE * this.width).toInt()
            if (width > maxWidth && maxWidth >= 1) {
                height = (height * (maxWidth.toFloat() / width)).toInt()
                width = maxWidth
            }
            urlDrawable.setBounds(0, 0, width, height)
            invalidate()
            // Reassigning the same text re-lays it out so the image span picks up the new bounds.
            text = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the source as a file, parses it as SVG, renders it to a Picture and then to a bitmap
     * before handing it to setBitmapToUI; a parse failure is printed and the drawable stays empty.
     */
    internal fun tryLoadSVG(svgUrl: String, urlDrawable: URLDrawable) {
        Logger.i("HtmlTextView", "tryLoadSVG $svgUrl")
        Glide.with(context)
                .asFile()
                .load(svgUrl)
                .into(object : SimpleTarget<File>() {
                    override fun onResourceReady(file: File, transition: Transition<in File>?) {
                        try {
                            val picture = SVG.getFromInputStream(FileInputStream(file)).renderToPicture()
                            val drawable = PictureDrawable(picture)
                            val bitmap = ImageUtils.drawableToBitmap(drawable)
                            post {
                                setBitmapToUI(bitmap, urlDrawable, svgUrl)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
    }

    fun setHtmlText(text: String) {
        // Removes every "↵" character before parsing; images in the HTML are resolved through
        // imageGetter.
        this.text = getSpannedFromHtml(text.replace("↵", ""), imageGetter)
    }

    /**
     * Draws nothing until toDrawBitmap is set, then stretches the whole bitmap into the rectangle
     * from the origin to the bounds' right and bottom; dst is reused across draws.
     */
    inner class URLDrawable : BitmapDrawable() {
        var toDrawBitmap: Bitmap? = null
        private val dst = Rect()
        override fun draw(canvas: Canvas) {
            if (toDrawBitmap != null) {
                dst.set(0, 0, bounds.right, bounds.bottom);
                canvas.drawBitmap(toDrawBitmap!!, null, dst, paint)
            }
        }
    }

    companion object {
        // Images wider than this fraction of the view width are scaled down
        private const val MAX_RATE = 0.6
    }
}
