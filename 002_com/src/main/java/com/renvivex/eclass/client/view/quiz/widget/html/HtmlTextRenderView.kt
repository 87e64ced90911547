/*
 * Shows HTML text with inline images that Glide loads asynchronously. setHtmlText turns "↵" into
 * line breaks and parses the HTML with imageGetter. For each image, the getter returns an empty
 * URLDrawable at once. When the bitmap arrives, the callback stores it, sizes the drawable and
 * re-assigns the text so the spans lay out again. URLDrawable draws nothing until its bitmap is
 * set.
 */
package com.renvivex.eclass.client.view.quiz.widget.html

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

open class HtmlTextRenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HtmlTextView(context, attrs, defStyleAttr) {

    private val displayMetrics = context.resources.displayMetrics

    init {
        // Adds no extra spacing and sets a 1.2 line-height multiplier.
        setLineSpacing(0f, 1.2f)
    }

    protected val imageGetter = object : Html.ImageGetter {
        override fun getDrawable(source: String): Drawable {
            return loadDrawable(source)
        }

        fun loadDrawable(source: String): URLDrawable {
            val drawable = URLDrawable()

            Glide.with(context).asBitmap().load(source).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    drawable.updateBitmap(resource)
                    var iconWidth = (resource.width * displayMetrics.density).toInt()
                    var iconHeight = (resource.height * displayMetrics.density).toInt()

                    // Scales by density and caps the width at 60% of the view. For example, a
                    // 200x100 bitmap at density 2 becomes 400x200, and in a 500px view the cap is
                    // 300, so r = 0.75, giving 300x150.
                    val maxWidth = (width * 0.6).toInt()
                    if (iconWidth > maxWidth) {
                        val r = maxWidth * 1.0f / iconWidth
                        iconHeight = (iconHeight * r).toInt()
                        iconWidth = maxWidth
                    }
                    drawable.setBounds(0, 0, iconWidth, iconHeight)
                    invalidate()
                    // re-set text so the spans are rendered again with the loaded image
                    text = text
                }
            })

            return drawable
        }
    }

    fun setHtmlText(text: String) {
        this.text = Html.fromHtml(text.replace("↵", "<br/>"), imageGetter, null)
    }

    inner class URLDrawable : BitmapDrawable() {
        private var loadedBitmap: Bitmap? = null

        private val rect = Rect()

        fun updateBitmap(bitmap: Bitmap?) {
            loadedBitmap = bitmap
        }

        override fun draw(canvas: Canvas) {
            val bitmap = loadedBitmap ?: return
            rect.set(bounds)
            // Stretches the bitmap to fill the bounds set in the load callback.
            canvas.drawBitmap(bitmap, null, rect, paint)
        }
    }

    companion object
}
