/*
 * Keeps a white drawing-board bitmap with a dotted grid and fills it on request with a picture
 * that is scaled to fit and centred. The board is held both directly and through a soft reference,
 * and one Canvas draws into it. A second bitmap of the same size, the overlay, collects images
 * passed to setInsertedBitmap. The overlay reaches the board only when clear() repaints it. The
 * insert methods decode and draw on GlobalScope's default dispatcher and post their callbacks to
 * the main thread, so they can overlap with each other or with clear() on the shared canvas.
 */
package com.renvivex.eclass.client.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import com.renvivex.eclass.client.EClassModule
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.utils.ToastUtils
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DrawBoardHelper(width: Int, height: Int) {

    companion object {
        private const val TAG = "DrawBoardHelper"

        /**
         * 网格密度
         */
        private const val CELL_SIZE = 40f
        /**
         * Pixels left between the bottom of the watermark and the bottom of the board.
         */
        private const val BOTTOM_MARGIN = 207

        /**
         * Position on the overlay where the top-left corner of an inserted bitmap is drawn.
         */
        private const val OVERLAY_OFFSET_X = 128f
        private const val OVERLAY_OFFSET_Y = 132f

    }

    /**
     * The board itself; release() recycles it and sets this to null, and insertBitmap then returns
     * early.
     */
    private var bitmap: Bitmap? = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    /**
     * Kept as a plain Int so watermark placement can be computed without reading the bitmap.
     */
    private var bitmapHeight = height
    /**
     * Points at the same bitmap as `bitmap`; while that strong field holds it, this reference
     * cannot be cleared by the collector.
     */
    private var softBitmap: SoftReference<Bitmap>? = SoftReference(bitmap!!)
    private var softSavedBitmap: SoftReference<Bitmap>? = null
    /**
     * Every board drawing goes through this canvas, so nulling it in release() turns later draw
     * calls into no-ops.
     */
    private var canvas: Canvas? = Canvas(softBitmap!!.get()!!)
    private var insertedBitmap: Bitmap? = null

    /**
     * Starts fully transparent, so only the inserted bitmaps show when it is drawn over the board.
     */
    private val overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val overlayCanvas = Canvas(overlayBitmap)


    private lateinit var gridPaint: Paint
    private lateinit var gridPoints: FloatArray

    /**
     * White must be painted before initGrid, or the grid dots and watermark would be covered.
     */
    init {
        canvas?.drawColor(Color.WHITE)
        initGrid()
    }

    fun getBitmapOrNull(): Bitmap? {
        return softBitmap?.get()
    }


    /**
     * Draws only into the overlay at the fixed offset; the board does not show it until the next
     * clear().
     */
    fun setInsertedBitmap(bitmap: Bitmap) {
        insertedBitmap = bitmap
        insertedBitmap?.let {
            canvas?.let { canvas ->
                drawToOverlay(canvas, insertedBitmap)
            }
        }
    }

    /**
     * With a board 800 high and a watermark 100 high, the top-left lands at (200, 800 - 100 - 207)
     * = (200, 493). Alpha 0x19 is 25 of 255, about 10% opacity.
     */
    fun drawWatermark(canvas: Canvas, bitmap: Bitmap) {
        val paint = Paint().apply {
            style = Paint.Style.STROKE
            alpha = 0x19
        }
        // Save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save()
        canvas.translate(200f, (bitmapHeight - bitmap.height - BOTTOM_MARGIN).toFloat())
        canvas.drawBitmap(
            bitmap, null,
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), paint
        )
        canvas.restore()
    }

    fun insertBitmapWithNoParams(path: String, callback: () -> Unit) {
        GlobalScope.launch {
            val options = BitmapFactory.Options()
            // The first decode reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val xSample = options.outWidth.toFloat() / softBitmap!!.get()!!.width
            val ySample = options.outHeight.toFloat() / softBitmap!!.get()!!.height
            // The larger ratio is taken so the decoded image is not much bigger than the board in
            // either direction.
            val sample = if (xSample > ySample) xSample else ySample
            options.inJustDecodeBounds = false
            // toInt truncates, so a ratio of 2.5 gives 2. A ratio below 1 gives 0, which the
            // decoder treats as no subsampling.
            options.inSampleSize = sample.toInt()
            var tempBitmap = BitmapFactory.decodeFile(path, options)
            if (tempBitmap == null) {
                Log.e(TAG, "decodeFile error,path:$path")
                ToastUtils.showToast(EClassModule.getContext(), R.string.photo_damage)
                tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            val scaledBitmap = SoftReference(tempBitmap)

            // 清空画板
            canvas?.drawColor(Color.WHITE)

            val rateX = softBitmap!!.get()!!.width / scaledBitmap.get()!!.width.toFloat()
            val rateY = softBitmap!!.get()!!.height / scaledBitmap.get()!!.height.toFloat()
            // The smaller ratio makes the whole image fit. For a 1000x800 board and a 1000x500
            // image, rateX = 1 and rateY = 1.6, so rate = 1.
            val rate = if (rateX < rateY) rateX else rateY

            val width = scaledBitmap.get()!!.width * rate
            val height = scaledBitmap.get()!!.height * rate
            // In that example the centred rect is (0, 150, 1000, 650).
            val xLeft = (softBitmap!!.get()!!.width - width).toInt() / 2
            val yTop = (softBitmap!!.get()!!.height - height).toInt() / 2
            val xRight = (softBitmap!!.get()!!.width + width).toInt() / 2
            val yBottom = (softBitmap!!.get()!!.height + height).toInt() / 2
            val destinationRect = Rect(xLeft, yTop, xRight, yBottom)
            canvas?.drawBitmap(scaledBitmap.get(), null, destinationRect, null)

            // The callback runs on the main thread only after drawing has finished.
            launch(Dispatchers.Main) {
                callback.invoke()
            }
        }
    }

    /**
     * Same fit-and-centre drawing for a bitmap that is already decoded.
     */
    fun insertBitmap(outBitmap: Bitmap, callback: (Boolean) -> Unit) {
        GlobalScope.launch {

            canvas?.drawColor(Color.WHITE)

            // After release() this returns without calling the callback.
            val board = bitmap ?: return@launch
            val rateX = board.width / outBitmap.width.toFloat()
            val rateY = board.height / outBitmap.height.toFloat()
            val rate = if (rateX < rateY) rateX else rateY

            val width = outBitmap.width * rate
            val height = outBitmap.height * rate
            val xLeft = (board.width - width).toInt() / 2
            val yTop = (board.height - height).toInt() / 2
            val xRight = (board.width + width).toInt() / 2
            val yBottom = (board.height + height).toInt() / 2
            val destinationRect = Rect(xLeft, yTop, xRight, yBottom)
            canvas?.drawBitmap(outBitmap, null, destinationRect, null)

            launch(Dispatchers.Main) {
                callback(true)
            }
        }
    }

    /**
     * Like insertBitmapWithNoParams, but reports an unreadable file through callback(false).
     */
    fun insertBitmap(path: String, callback: (Boolean) -> Unit) {
        GlobalScope.launch {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            //图片出错，提示处理
            if (options.outWidth == 0 || options.outHeight == 0) {
                launch(Dispatchers.Main) {
                    callback(false)
                }
                return@launch
            }

            val board = bitmap ?: return@launch
            // A 4000x2000 image on a 1000x800 board gives sample max(4, 2.5) = 4, so it decodes at
            // about 1000x500.
            val xSample = options.outWidth.toFloat() / board.width
            val ySample = options.outHeight.toFloat() / board.height
            val sample = if (xSample > ySample) xSample else ySample
            options.inJustDecodeBounds = false
            options.inSampleSize = sample.toInt()
            var tempBitmap = BitmapFactory.decodeFile(path, options)
            if (tempBitmap == null) {
                Log.e(TAG, "decodeFile error,path:$path")
                ToastUtils.showToast(EClassModule.getContext(), R.string.photo_damage)
                tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

            // The board is cleared after decoding, so a failed size check leaves the previous
            // content in place.
            canvas?.drawColor(Color.WHITE)
            val scaledBitmap = tempBitmap

            val rateX = board.width / scaledBitmap.width.toFloat()
            val rateY = board.height / scaledBitmap.height.toFloat()
            val rate = if (rateX < rateY) rateX else rateY

            val width = scaledBitmap.width * rate
            val height = scaledBitmap.height * rate
            val xLeft = (board.width - width).toInt() / 2
            val yTop = (board.height - height).toInt() / 2
            val xRight = (board.width + width).toInt() / 2
            val yBottom = (board.height + height).toInt() / 2
            val destinationRect = Rect(xLeft, yTop, xRight, yBottom)
            canvas?.drawBitmap(scaledBitmap, null, destinationRect, null)

            launch(Dispatchers.Main) {
                callback(true)
            }
        }
    }

    /**
     * Inserted bitmaps accumulate on the overlay; nothing here erases earlier ones.
     */
    private fun drawToOverlay(canvas: Canvas, bitmap: Bitmap?) {
        val paint = Paint().apply {
            style = Paint.Style.STROKE
            alpha = 0x19
        }
        val offsetX = OVERLAY_OFFSET_X
        val offsetY = OVERLAY_OFFSET_Y
        bitmap?.let {
            overlayCanvas.save()
            overlayCanvas.translate(offsetX, offsetY)
            overlayCanvas.drawBitmap(
                it, null,
                RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()), null
            )
            overlayCanvas.restore()
        }
    }

    /**
     * Restores the white background, the grid and the overlay, but not the watermark.
     */
    fun clear() {
        canvas?.drawColor(Color.WHITE)
        canvas?.drawPoints(gridPoints, gridPaint)
        drawOverlay()
    }

    /**
     * Drawn at the overlay's own size from (0, 0), so it matches the board pixel for pixel.
     */
    private fun drawOverlay() {
        overlayBitmap?.let { overlay ->
            canvas?.drawBitmap(
                overlay,
                null,
                RectF(0f, 0f, overlay.width.toFloat(), overlay.height.toFloat()),
                null
            )
        }
    }

    /**
     * The overlay bitmap is left as it is.
     */
    fun release() {
        if (null != bitmap && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
            bitmap = null
        }
        canvas = null
        System.gc()
    }


    /**
     * 画网格
     */
    private fun initGrid() {
        // 初始化画笔
        val paint = Paint().apply {
            color = Color.parseColor("#FFE4E4E4")
            strokeWidth = 2f
            style = Paint.Style.FILL
        }
        this.gridPaint = paint

        // 初始化网格点位
        val pointCountX = (softBitmap!!.get()!!.width / CELL_SIZE).toInt()
        val pointCountY = (softBitmap!!.get()!!.height / CELL_SIZE).toInt()
        val points = FloatArray(pointCountX * pointCountY * 2)
        this.gridPoints = points
        var index = 0
        for (i in 0 until pointCountX) {
            // Points are written column by column as x, y pairs, the layout drawPoints expects.
            for (j in 0 until pointCountY) {
                points[index++] = i * CELL_SIZE
                points[index++] = j * CELL_SIZE
            }
        }

        // 绘制网格
        canvas?.drawPoints(points, paint)

        //绘制水印
        softSavedBitmap?.get()?.let { saveBitmap ->
            canvas?.let { canvas ->
                drawWatermark(canvas, saveBitmap)
            }
        }
    }


}
