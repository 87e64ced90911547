package com.renvivex.eclass.studentzone.common.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds the chosen corners of an image by radius px (all four until setRoundedCorners says which).
 */
class RoundCornersTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    private var topLeft = true
    private var topRight = true
    private var bottomLeft = true
    private var bottomRight = true

    fun setRoundedCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        // the corners that stay square are painted over the rounding
        if (!topLeft) canvas.drawRect(0f, 0f, r, r, paint)
        if (!topRight) canvas.drawRect(width - r, 0f, width.toFloat(), r, paint)
        if (!bottomLeft) canvas.drawRect(0f, height - r, r, height.toFloat(), paint)
        if (!bottomRight) canvas.drawRect(width - r, height - r, width.toFloat(), height.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundCornersTransform($radius,$topLeft,$topRight,$bottomLeft,$bottomRight)".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is RoundCornersTransform && other.radius == radius &&
        other.topLeft == topLeft && other.topRight == topRight && other.bottomLeft == bottomLeft &&
        other.bottomRight == bottomRight

    override fun hashCode(): Int =
        radius * 16 + (if (topLeft) 8 else 0) + (if (topRight) 4 else 0) + (if (bottomLeft) 2 else 0) + (if (bottomRight) 1 else 0)
}
