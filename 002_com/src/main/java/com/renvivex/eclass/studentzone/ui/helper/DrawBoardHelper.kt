/*
 * Keeps a drawing board bitmap painted white with a grid of light dots, plus a separate
 * transparent layer that collects inspected question images, each shifted diagonally from the
 * last. inspectTopic draws only into that layer, so the questions reach the board only when
 * deleteInsertedImage repaints white, then dots, then the layer. insertBitmap decodes an image
 * file on a background coroutine, then on the main thread wipes the board and draws the image
 * scaled to fit and centred. destroy recycles the board bitmap and drops its canvas, after which
 * insertBitmap returns early.
 */
package com.renvivex.eclass.studentzone.ui.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Environment

import com.hexinedu.app.paperscan.util.HexinUtil
import com.renvivex.eclass.studentzone.StudentApplication

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.min

class DrawBoardHelper(width: Int, height: Int) {

    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null

    private var paint: Paint? = null // 点阵背景的画笔
    private var pts: FloatArray? = null // 存储点坐标的数组

    private val latticeInterval: Float // 点之间的间距
    private var screenHeight: Int // 屏幕的高度

    private var topicBitmap: Bitmap? = null
    private var finalTopicBitmap: Bitmap

    private val mDCIMFolderPath: String
    private val hexinUtil: HexinUtil
    private var enhancePaperPath: String? = null

    private val finalCanvas: Canvas

    private val initialTopicMarginLeft: Float // 初始左边边距
    private val initialTopicMarginTop: Float // 初始里顶部边距
    private val topicMarginBottom: Int

    private var inspectTopicNum: Int = 0 // 批改题目的数量

    init {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap as Bitmap)
        screenHeight = height

        latticeInterval = 40.0f

        topicMarginBottom = 207

        canvas?.drawColor(Color.WHITE)
        initLatticeBackground()

        initialTopicMarginLeft = 128.0f
        initialTopicMarginTop = 132.0f

        finalTopicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        finalCanvas = Canvas(finalTopicBitmap)

        mDCIMFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/EasiClass/photo/" //路径

        hexinUtil = HexinUtil()
    }

    private fun initLatticeBackground() {
        paint = Paint()
        paint!!.color = Color.parseColor("#FFE4E4E4")
        paint!!.strokeWidth = 2f
        paint!!.style = Paint.Style.FILL

        // Counts are truncated, so a 1080-wide board gets 27 columns at x = 0 to 1040 and no dot
        // at the right edge.
        val widthCount = (bitmap!!.width / latticeInterval).toInt()
        val heightCount = (bitmap!!.height / latticeInterval).toInt()

        // Each point takes two floats, x then y, which is the layout drawPoints reads.
        pts = FloatArray(widthCount * heightCount * 2)
        var count = 0
        for (i in 0 until widthCount) {
            for (j in 0 until heightCount) {
                pts!![count] = i * latticeInterval
                pts!![count + 1] = j * latticeInterval
                count += 2
            }
        }

        canvas?.drawPoints(pts!!, paint!!)
    }

    /**
     *  只负责批改
     */
    fun inspectTopic(bitmap: Bitmap) {
        topicBitmap = bitmap
        // The question is stored only while the board canvas exists (before destroy), but
        // saveTopic draws it into the topic layer, not onto this canvas.
        topicBitmap?.let {  canvas?.let { saveTopic(it, topicBitmap) } }
        // The counter rises after drawing, so the first question lands at (128, 132), the second
        // at (248, 252), and so on.
        inspectTopicNum++
    }

    /**
     *  保存批改的题目到单独的bitmap。
     */
    private fun saveTopic(canvas: Canvas, bitmap: Bitmap?) {
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.alpha = 25

        bitmap?.also {
            // save/restore keeps each translation local, so offsets come only from inspectTopicNum
            // and do not pile up between calls.
            finalCanvas.save()
            finalCanvas.translate(initialTopicMarginLeft + inspectTopicNum * 120, initialTopicMarginTop + inspectTopicNum * 120)
            val rectTopic = RectF(0.0f, 0.0f, it.width.toFloat(), it.height.toFloat())
            // A null source rect with a destination of the same size draws the whole question
            // unscaled.
            finalCanvas.drawBitmap(it, null, rectTopic, null)
            finalCanvas.restore()
        }
    }

    fun insertBitmap(path: String, callback: (Float, Float) -> Unit) {
        // The board size is read before the coroutine starts. After destroy the bitmap is null, so
        // the method returns without doing anything.
        val boardWidth = bitmap?.width ?: return
        val boardHeight = bitmap?.height ?: return
        GlobalScope.launch {
            val options = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            // 求出宽高的压缩比率，按较大的压缩比率采样
            val widthScale = options.outWidth / boardWidth.toFloat()
            val heightScale = options.outHeight / boardHeight.toFloat()
            // The larger ratio wins. For example, a 4000x3000 file on a 1000x1000 board gives 4
            // and 3, so every 4th pixel is kept and the result is 1000x750.
            val scale = if (widthScale > heightScale) widthScale else heightScale
            options.inJustDecodeBounds = false
            options.inSampleSize = scale.toInt()
            // If decoding fails, a 1x1 bitmap is used so that the drawing and the callback still
            // run.
            val bitmap = BitmapFactory.decodeFile(path, options)
                    ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

            launch(Dispatchers.Main) {
            // destroy may have run while decoding, so the board is checked again on the main
            // thread.
            if (this@DrawBoardHelper.bitmap == null) return@launch
            canvas?.drawColor(Color.WHITE)
            // 等比例缩放图片
            val ratio = min(this@DrawBoardHelper.bitmap!!.width.toFloat() / bitmap.width, this@DrawBoardHelper.bitmap!!.height.toFloat() / bitmap.height)
            val bitmapWidth = bitmap.width * ratio
            val bitmapHeight = bitmap.height * ratio
            val dstLeft = (this@DrawBoardHelper.bitmap!!.width - bitmapWidth).toInt() / 2
            val dstTop = (this@DrawBoardHelper.bitmap!!.height - bitmapHeight).toInt() / 2
            val dstRight = (this@DrawBoardHelper.bitmap!!.width + bitmapWidth).toInt() / 2
            val dstBottom = (this@DrawBoardHelper.bitmap!!.height + bitmapHeight).toInt() / 2
            val dstRect = Rect(dstLeft, dstTop, dstRight, dstBottom)
            canvas?.drawBitmap(bitmap, null, dstRect, null)
            // 通知回调
            callback(bitmapWidth, bitmapHeight)
            }
        }
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    /**
     * Wiping with white also removes the dots and questions, so both are drawn again in that
     * order.
     */
    fun deleteInsertedImage() {
        canvas?.drawColor(Color.WHITE)
        canvas?.drawPoints(pts!!, paint!!)

        drawTopic()
    }

    private fun drawTopic() {
        if (finalTopicBitmap != null) {
            canvas?.also {
                // The layer was never filled, so its empty areas stay transparent and the dots
                // show through around the questions.
                val rectTopic = RectF(0.0f, 0.0f, finalTopicBitmap.width.toFloat(), finalTopicBitmap.height.toFloat())
                it.drawBitmap(finalTopicBitmap, null, rectTopic, null)
            }
        }
    }

    /**
     * After this, insertBitmap does nothing and deleteInsertedImage fails on the pts/paint
     * checks; the topic layer is not recycled.
     */
    fun destroy() {
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                bitmap = null
            }
        }
        canvas = null
        System.gc()
    }

    /**
     *  保存卷纸图片到系统相册
     */
    private fun saveImageLocal(data: ByteArray): String {
        // The file name carries a millisecond timestamp directly under DCIM/EasiClass/photo, and
        // the path is returned even if writing failed.
        val filePath = mDCIMFolderPath + "EasiClass_" + System.currentTimeMillis() + ".jpg"

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(filePath)
            fos.write(data)
            fos.flush()
            // 插入相册
            MediaScannerConnection.scanFile(StudentApplication.application, arrayOf(filePath), null, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }
}
