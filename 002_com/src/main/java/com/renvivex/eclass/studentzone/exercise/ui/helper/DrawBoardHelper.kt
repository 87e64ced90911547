/*
 * Keeps an offscreen white board bitmap with a light dot every 40 pixels, plus a separate
 * transparent overlay bitmap that collects preview images. The constructor paints the background
 * and the dot grid. insertBitmap decodes an image file off the main thread, then on the main
 * thread wipes the board and draws the image scaled to fit and centred. setPreviewBitmap stacks
 * images diagonally on the overlay, and clear composites that overlay over a fresh background and
 * grid. After recycle the board and its canvas are null, so later inserts stop early and getBitmap
 * returns null.
 */
package com.renvivex.eclass.studentzone.exercise.ui.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DrawBoardHelper(
    width: Int,
    height: Int,
) {
    private var bitmap: Bitmap? = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private var canvas: Canvas? = Canvas(bitmap!!)
    private var points: FloatArray? = null
    private var paint: Paint? = null
    private var previewBitmap: Bitmap? = null
    private var height: Int = height
    private val gridSize = 40f
    private val alpha = 207
    private var insertCount = 0

    /**
     * An init block only sees the properties declared above it, so initGrid must not use offsetX,
     * offsetY, overlayBitmap, overlayCanvas or photoDir, which are still unset while it runs.
     */
    init {
        canvas?.drawColor(Color.WHITE)
        initGrid()
    }

    private val offsetX = 128f
    private val offsetY = 132f
    private val overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val overlayCanvas = Canvas(overlayBitmap)
    private val photoDir = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/EasiClass/photo/"
    private fun initGrid() {
        paint = Paint().apply {
            color = Color.parseColor("#FFE4E4E4")
            strokeWidth = 2f
            style = Paint.Style.FILL
        }

        // 计算需要绘制的点数
        val pointCountX = (bitmap!!.width / gridSize).toInt()
        val pointCountY = (bitmap!!.height / gridSize).toInt()

        // 创建点坐标数组
        points = FloatArray(pointCountX * pointCountY * 2)
        var index = 0

        for (y in 0 until pointCountX) {
            for (x in 0 until pointCountY) {
                // Each pair is (outer*40, inner*40), so the outer loop steps x across columns and
                // the inner loop steps y down rows; on 800x600 the last dot is at (760, 560).
                points!![index++] = y * gridSize
                points!![index++] = x * gridSize
            }
        }

        // 一次性绘制所有点
        canvas?.drawPoints(points!!, paint!!)
    }


    fun setPreviewBitmap(bitmap: Bitmap) {
        previewBitmap = bitmap
        previewBitmap?.let { p ->
            canvas?.let { c ->
                drawBitmapAt(c, p)
            }
        }
        // The counter rises after drawing, so the first preview is placed at (128,132) and the
        // third at (368,372).
        insertCount++
    }

    private fun drawBitmapAt(canvas: Canvas?, bitmap: Bitmap?) {
        Paint().apply {
            style = Paint.Style.STROKE
            alpha = 25
        }

        bitmap?.let {
            overlayCanvas.save()
            overlayCanvas.translate(offsetX + insertCount * 120, offsetY + insertCount * 120)
            overlayCanvas.drawBitmap(
                bitmap,
                null,
                RectF(
                    0f,
                    0f,
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat(),
                ),
                null
            )
            overlayCanvas.restore()
        }
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun insertBitmap(path: String, callback: (Float,Float) -> Unit) {
        GlobalScope.launch {
            val option = BitmapFactory.Options()
            // This first pass fills in only outWidth and outHeight, without allocating pixels.
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, option)
            val board = bitmap ?: return@launch
            val widthScale = option.outWidth / board.width.toFloat()
            val heightScale = option.outHeight / board.height.toFloat()
            // The larger ratio is used so the decode shrinks the image toward the board size:
            // 3000x2000 on a 1000x800 board gives 3 and 2.5, so the sample size is 3;
            // BitmapFactory treats values below 1 as 1 and rounds others down to a power of two.
            val insertScale = if (widthScale > heightScale) widthScale else heightScale
            option.inJustDecodeBounds = false
            option.inSampleSize = insertScale.toInt()
            // If the decode fails, a 1x1 bitmap is stretched to fit the board instead.
            val insertBitmap = BitmapFactory.decodeFile(path, option) ?: Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            )
            // Decoding runs off the main thread; drawing and the callback run on it.
            launch (Dispatchers.Main) {
            // recycle may have run while the file was decoding. The white fill below also erases
            // the grid and any overlay.
            if (bitmap == null) return@launch
            canvas?.drawColor(Color.WHITE)
            // 按较小的缩放比例等比缩放并居中绘制
            val insertBitmapScaledWidth = insertBitmap.width * (if (board.width / insertBitmap.width.toFloat() < board.height / insertBitmap.height.toFloat()) board.width / insertBitmap.width.toFloat() else board.height / insertBitmap.height.toFloat())
            val insertBitmapScaledHeight = insertBitmap.height * (if (board.width / insertBitmap.width.toFloat() < board.height / insertBitmap.height.toFloat()) board.width / insertBitmap.width.toFloat() else board.height / insertBitmap.height.toFloat())
            val rect = Rect(
                (board.width - insertBitmapScaledWidth).toInt() / 2,
                (board.height - insertBitmapScaledHeight).toInt() / 2,
                (board.width + insertBitmapScaledWidth).toInt() / 2,
                (board.height + insertBitmapScaledHeight).toInt() / 2
            )
            canvas?.drawBitmap(insertBitmap, null, rect, null)
                // The callback runs on the main thread with the unrounded scaled size.
                callback(insertBitmapScaledWidth,insertBitmapScaledHeight)
            }
        }
    }

    fun clear() {
        canvas?.apply {
            drawColor(Color.WHITE)
            // This relies on points and paint having been set by initGrid during construction.
            drawPoints(points!!, paint!!)
        }
        // The overlay is drawn last, so previews lie above the grid.
        drawOverlay()
    }

    private fun drawOverlay() {
        overlayBitmap?.let {
            canvas?.drawBitmap(
                it,
                null,
                RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()),
                null
            )
        }
    }

    fun recycle() {
        if (bitmap?.isRecycled == false) {
            bitmap!!.recycle()
            bitmap = null
        }
        // Once canvas is null, clear and drawOverlay do nothing.
        canvas = null
        System.gc()
    }
}
