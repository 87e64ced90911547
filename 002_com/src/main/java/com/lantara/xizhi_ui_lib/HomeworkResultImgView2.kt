/*
 * Shows a network image as the view's background and draws colored line segments over it, each of
 * which may end in a small icon. setResult stores parallel lists of type codes and start and end
 * coordinates, then loads the image with Glide. When the bitmap arrives it becomes the background,
 * its pixel size drives the aspect ratio in onMeasure, and drawing is switched on. onDraw walks
 * the lists by index and maps each coordinate as a percentage of the canvas size. For each type
 * code it asks the optional ResultType for a line color and an icon.
 */
package com.lantara.xizhi_ui_lib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class HomeworkResultImgView2 @JvmOverloads constructor(
    private val mContext: Context,
    set: AttributeSet? = null, defStyle: Int = 0
) : View(mContext, set, defStyle) {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set to true only in the Glide callback, which setResult registers after it assigns every
     * lateinit list, so onDraw never reads those lists before they are set.
     */
    private var isDataInit = false
    /**
     * Both start at 1, so the ratios in onMeasure always have a nonzero divisor and a square
     * aspect until the bitmap's real size replaces them.
     */
    private var imgWidth = 1
    private var imgHeight = 1
    private var mBackgroundUrl: String? = null
    private var resultType: ResultType? = null

    /**
     * The lists are read in parallel at the same index: type, start x, end x, start y, end y. Each
     * coordinate is a percentage of the canvas size, so 100 is the far edge. Every coordinate list
     * needs at least typeList.size entries, or onDraw throws.
     */
    private lateinit var typeList: ArrayList<Int>
    private lateinit var xOriList: ArrayList<Int>
    private lateinit var xDesList: ArrayList<Int>
    private lateinit var yOriList: ArrayList<Int>
    private lateinit var yDesList: ArrayList<Int>


    /**
     * Sizes the view from the bitmap's aspect ratio using integer math. For example, an exact
     * width of 300 with a bounded height and a 600x400 image gives a height of 300*400/600 = 200.
     * A bounded width with an exact height uses the mirror formula, and any UNSPECIFIED dimension
     * yields 0x0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        var measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            MeasureSpec.UNSPECIFIED -> {//如果没有指定大小
                measuredWidth = 0; measuredHeight = 0
            }
            MeasureSpec.EXACTLY -> {//表示设置了精确的宽度值
                when (heightMode) {
                    MeasureSpec.UNSPECIFIED -> {
                        measuredWidth = 0; measuredHeight = 0
                    }
                    MeasureSpec.EXACTLY -> {
                    }
                    MeasureSpec.AT_MOST -> {
                        measuredHeight = measuredWidth * imgHeight / imgWidth
                    }
                }
            }
            MeasureSpec.AT_MOST -> {//含义是不超过多少
                when (heightMode) {
                    MeasureSpec.UNSPECIFIED -> {
                        measuredWidth = 0; measuredHeight = 0
                    }
                    MeasureSpec.EXACTLY -> measuredWidth = measuredHeight * imgWidth / imgHeight
                    MeasureSpec.AT_MOST -> {
                        // Uses the bitmap's own pixel size and does not clamp it to the AT_MOST
                        // limits.
                        measuredWidth = imgWidth
                        measuredHeight = imgHeight
                    }
                }
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * If yDesList is omitted it defaults to yOriList, which makes every segment horizontal.
     */
    fun setResult(
        mBackgroundUrl: String,
        typeList: ArrayList<Int>,
        xOriList: ArrayList<Int>,
        xDesList: ArrayList<Int>,
        yOriList: ArrayList<Int>,
        yDesList: ArrayList<Int> = yOriList,
    ) {
        this.typeList = typeList
        this.xOriList = xOriList
        this.xDesList = xDesList
        this.yOriList = yOriList
        this.yDesList = yDesList
        this.mBackgroundUrl = mBackgroundUrl

        Glide.with(mContext).asBitmap().load(mBackgroundUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The new size is recorded before requestLayout, so the next measure pass uses
                    // the real ratio. The flag then lets the following redraw draw the lines.
                    background = BitmapDrawable(resource)
                    imgWidth = resource.width
                    imgHeight = resource.height
                    requestLayout()
                    isDataInit = true
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

        // If the bitmap is not ready yet, this redraw skips the lines because isDataInit is still
        // false.
        postInvalidate()    // 重新draw view
    }

    /**
     * Takes effect on the next draw, because this method does not invalidate the view itself.
     */
    fun setResultType(rt: ResultType) {
        resultType = rt
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isDataInit || canvas == null) {
            // 直接返回防异常
            return
        }
        var i = 0
        typeList.size.let {
            // Without a ResultType every line is black and no icon is drawn.
            while (i < it) {
                // 设置线条颜色
                linePaint.color = resultType?.getLineColor(typeList[i]) ?: Color.BLACK

                // 画线条
                canvas.drawLine(
                    (xOriList[i] * canvas.width / 100.0f), (yOriList[i] * canvas.height / 100.0f),
                    (xDesList[i] * canvas.width / 100.0f), (yDesList[i] * canvas.height / 100.0f),
                    linePaint
                )

                // 画前景图
                // 前景图在终点上，宽高按35计算
                val drawable = resultType?.getResultTypeIcon(typeList[i])
                drawable?.let {
                    // The icon is a 35-pixel square whose bottom-left corner sits on the end
                    // point. For example, end (50, 20) on a 300x200 canvas gives bounds 150, 5,
                    // 185, 40. This math is integer, unlike the float line coordinates.
                    val left = xDesList[i] * canvas.width / 100
                    val top = (yDesList[i] * canvas.height / 100) - 35
                    val right = (xDesList[i] * canvas.width / 100) + 35
                    val bottom = yDesList[i] * canvas.height / 100
                    it.setBounds(left, top, right, bottom)

                    it.draw(canvas)
                }

                i++
            }
        }
    }

    /**
     * Passes yOriList as both y lists, so each segment is horizontal.
     */
    fun setResult(
        mBackgroundUrl: String,
        typeList: ArrayList<Int>,
        xOriList: ArrayList<Int>,
        xDesList: ArrayList<Int>,
        yOriList: ArrayList<Int>,
    ) {
        setResult(mBackgroundUrl, typeList, xOriList, xDesList, yOriList, yOriList)
    }

    /**
     * Supplies the look for each type. Returning null from getResultTypeIcon draws the line
     * without an icon.
     */
    interface ResultType {
        fun getResultTypeIcon(type: Int): Drawable?
        fun getLineColor(type: Int): Int
    }
}
