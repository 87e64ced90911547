/*
 * Draws a ring-shaped progress indicator with text in its middle. The ring is a full circle in a
 * background color, plus an arc that starts at the top and sweeps progress percent of 360 degrees.
 * onDraw picks one of three text layouts: a bold number with a smaller percent sign; a
 * "value/total" pair with a title below it when numeric display is on; or the percent figure with
 * a title under it. Sizes and colors come from styled attributes read once in the constructor.
 * setValues switches the view into fraction mode and derives progress from a value and a total.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.base.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

/**
 * 带文字的圆形progress
 */
class TextCircleProgressBar : View {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val percentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Used both as the printed percent and as the arc sweep; the setter invalidates so every
     * assignment triggers a redraw.
     */
    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    private val percentSign = "%"

    private var totalValue = 0

    private var subValue = 0

    /**
     * Text forms of the float value and total that setValues stores; fraction mode draws them as
     * "sub/total", e.g. "2.0/3.0".
     */
    private var totalText = ""

    private var subText = ""

    private val titleTextSize: Float
    private val titleColor: Int
    private val textColor: Int
    private var progressColor: Int = 0
    private var progressBgColor: Int = 0
    private var noDataColor: Int = 0
    private val progressTextSize: Float

    private val percentTextSize: Float
    private val noDataText: String?
    private val titleText: String?
    private val noDataSize: Float
    /**
     * These keep their initial false, 0 or null unless the matching attribute is present, because
     * the constructor reads each one only under hasValue.
     */
    private var showNumValue = false
    private var totalNumSize = 0F
    private var subNumSize = 0F
    private var valueColor = 0
    private var bottomTitleText: String? = null
    private var bottomTitleTextSize = 0F
    /**
     * Set only by setValues; it makes onDraw use the text fields, the bottom title and a fixed
     * title color.
     */
    private var fractionMode = false

    /**
     * Vertical gap between the number and the title, 5 dp converted to pixels.
     */
    private val titleOffset: Int

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        // STROKE draws the circle and arc as rings of strokeWidth, and ROUND gives the arc rounded
        // ends.
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeCap = Paint.Cap.ROUND

        titleTextSize = resources.getDimension(R.dimen.progress_title_size)
        titleColor = ResourcesCompat.getColor(resources, R.color.gray_91, null)
        textColor = ResourcesCompat.getColor(resources, R.color.textPrimary, null)
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)

        // The TypedArray is read for every attribute below and then recycled at the end of the
        // constructor, so no read may come after that.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextCircleProgressBar)
        arcPaint.strokeWidth = a.getDimension(
                R.styleable.TextCircleProgressBar_strokeWidth,
                resources.getDimension(R.dimen.text_circle_progress_bar_width)
        )

        progressColor = a.getColor(R.styleable.TextCircleProgressBar_progressBarColor, Color.DKGRAY)
        progressBgColor = a.getColor(R.styleable.TextCircleProgressBar_progressBarBgColor, Color.LTGRAY)

        noDataColor = a.getColor(R.styleable.TextCircleProgressBar_noDataColor,
                ContextCompat.getColor(context, R.color.gray_0d)
        )

        progressTextSize = a.getDimension(
                R.styleable.TextCircleProgressBar_progressTextSize,
                resources.getDimension(R.dimen.text_large)
        )

        percentTextSize = a.getDimension(
                R.styleable.TextCircleProgressBar_percentTextSize,
                resources.getDimension(R.dimen.text_minor)
        )
        noDataText = a.getString(R.styleable.TextCircleProgressBar_noDataText)
        titleText = a.getString(R.styleable.TextCircleProgressBar_titleText)

        noDataSize = a.getDimension(R.styleable.TextCircleProgressBar_noDataSize,
                resources.getDimension(R.dimen.text_large))

        if (a.hasValue(R.styleable.TextCircleProgressBar_circle_bar_show_num_value)) {
            this.showNumValue =
                    a.getBoolean(R.styleable.TextCircleProgressBar_circle_bar_show_num_value, false)
        }
        if (a.hasValue(R.styleable.TextCircleProgressBar_circle_total_num_size)) {
            this.totalNumSize =
                    a.getDimension(R.styleable.TextCircleProgressBar_circle_total_num_size, 12.0f)
        }
        if (a.hasValue(R.styleable.TextCircleProgressBar_circle_sub_num_size)) {
            this.subNumSize =
                    a.getDimension(R.styleable.TextCircleProgressBar_circle_sub_num_size, 12.0f)
        }
        if (a.hasValue(R.styleable.TextCircleProgressBar_circle_value_color)) {
            valueColor = a.getColor(R.styleable.TextCircleProgressBar_circle_value_color,
                    ResourcesCompat.getColor(resources, R.color.black_49, null))

        }

        if (a.hasValue(R.styleable.TextCircleProgressBar_bottomTitleText)) {
            bottomTitleText = a.getString(R.styleable.TextCircleProgressBar_bottomTitleText)
        }

        if (a.hasValue(R.styleable.TextCircleProgressBar_bottomTitleTextSize)) {
            bottomTitleTextSize =
                    a.getDimension(R.styleable.TextCircleProgressBar_bottomTitleTextSize, 13.33f)
        }

        titleOffset = DensityUtils.dp2px(context, 5.0f)

        a.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // Plain layout, used when there is no title and setValues has not been called.
        if (titleText.isNullOrBlank() && !fractionMode) {
            textPaint.color = textColor
            textPaint.textSize = progressTextSize

            // textPaint is shared across sizes, so each measurement follows the size it belongs
            // to; reordering these steps measures with the wrong size.
            val progressTextWidth = textPaint.measureText(progress.toString())
            // ascent is negative, so this sum is negative; with descent 5 and ascent -20 it is
            // -15, and a 100 px tall view puts the baseline at (100 + 15) / 2 = 57.5, centering
            // the glyphs.
            val progressTextHeight = textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent

            textPaint.textSize = percentTextSize
            val percentTextWidth = textPaint.measureText(percentSign)

            val textWidth = progressTextWidth + percentTextWidth
            val textStartX = (measuredWidth - textWidth) / 2f
            val textStartY = (measuredHeight - progressTextHeight) / 2f
            textPaint.textSize = progressTextSize
            canvas.drawText(progress.toString(), textStartX, textStartY, textPaint)
            percentPaint.textSize = percentTextSize
            percentPaint.color = textColor
            canvas.drawText(percentSign, textStartX + progressTextWidth, textStartY, percentPaint)
        } else {
            // Number-over-title layout; setValues always turns this on together with fraction
            // mode.
            if (showNumValue) {
                textPaint.textSize = subNumSize
                val progressTextWidth = if (fractionMode) textPaint.measureText(subText)
                else textPaint.measureText(subValue.toString())
                // Uses the full line height (bottom - top, a positive value), unlike the negative
                // descent + ascent of the other layouts.
                val progressTextHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

                textPaint.textSize = totalNumSize
                val splitTextWidth = if (fractionMode) textPaint.measureText("/$totalText")
                else textPaint.measureText("/$totalValue")

                val totalTextWidth = progressTextWidth + splitTextWidth

                textPaint.textSize = titleTextSize
                if (fractionMode) {
                    textPaint.textSize = bottomTitleTextSize
                }

                // Fraction mode titles with bottomTitleText, otherwise titleText; a blank title
                // gives zero width and height, so the numbers are centered alone.
                val content = if (fractionMode) bottomTitleText else titleText
                val titleTextWidth = if (content.isNullOrBlank()) 0.0f
                else textPaint.measureText(content)

                val titleTextHeight: Float = if (content.isNullOrBlank()) 0.0f
                else textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

                val startX = (measuredWidth - totalTextWidth) / 2

                val extraTotalHeight = measuredHeight - progressTextHeight - titleTextHeight
                // The parent must supply MarginLayoutParams, or this cast throws during drawing.
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                val marginBottom = extraTotalHeight + layoutParams.bottomMargin
                // Half the spare height plus the bottom margin; with a 100 px view, 30 px numbers,
                // 20 px title and no margin this is 25, so the number baseline sits at 25 + 15 =
                // 40.
                val commonOffset = marginBottom / 2

                textPaint.color = valueColor
                textPaint.textSize = subNumSize
                if (fractionMode) {
                    canvas.drawText(
                            subText,
                            startX,
                            commonOffset + progressTextHeight / 2,
                            textPaint
                    )
                } else {
                    canvas.drawText(
                            subValue.toString(),
                            startX,
                            commonOffset + progressTextHeight / 2,
                            textPaint
                    )
                }

                textPaint.textSize = totalNumSize
                // The "/total" part starts where the value text ends, so both halves read as one
                // centered string.
                if (fractionMode) {
                    canvas.drawText(
                            "/$totalText",
                            startX + progressTextWidth,
                            commonOffset + progressTextHeight / 2,
                            textPaint
                    )
                } else {
                    canvas.drawText(
                            "/$totalValue",
                            startX + progressTextWidth,
                            commonOffset + progressTextHeight / 2,
                            textPaint
                    )
                }

                percentPaint.color = titleColor
                percentPaint.textSize = titleTextSize
                if (fractionMode) {
                    // Fraction mode overrides the title color set just above.
                    percentPaint.color = ResourcesCompat.getColor(resources, R.color.black_61, null)
                }

                // Title baseline sits titleOffset below the bottom of the number line, centered
                // horizontally on its own width.
                canvas.drawText(
                        content ?: "",
                        (measuredWidth - titleTextWidth) / 2,
                        commonOffset + progressTextHeight + titleOffset,
                        percentPaint
                )
            } else {
                // Percent-with-title layout, reached when a title is set and numeric display is
                // off.
                textPaint.textSize = progressTextSize

                val progressTextWidth = textPaint.measureText(progress.toString())
                val progressTextHeight = textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent

                textPaint.textSize = percentTextSize
                val percentTextWidth = textPaint.measureText(percentSign)
                val textWidth = progressTextWidth + percentTextWidth
                val textStartX = (measuredWidth - textWidth) / 2f
                textPaint.textSize = titleTextSize
                val titleTextWidth = textPaint.measureText(titleText)
                // Both terms are negative, so subtracting titleOffset makes the title block's
                // height larger in magnitude.
                val titleTextHeight =
                        textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent - titleOffset

                // The pair is centered together; with a 100 px view, number height -15 and title
                // height -15 the number baseline is (100 + 15 - 15) / 2 = 50.
                val textStartY = (measuredHeight - progressTextHeight + titleTextHeight) / 2f
                textPaint.color = textColor
                textPaint.textSize = progressTextSize
                canvas.drawText(progress.toString(), textStartX, textStartY, textPaint)
                percentPaint.textSize = percentTextSize
                percentPaint.color = textColor
                canvas.drawText(percentSign, textStartX + progressTextWidth, textStartY, percentPaint)
                percentPaint.textSize = titleTextSize
                percentPaint.color = titleColor
                // Number height is negative, so the title baseline lands below the number: 50 + 15
                // + 5 = 70 in the example above.
                canvas.drawText(titleText, (measuredWidth - titleTextWidth) / 2, textStartY - progressTextHeight + titleOffset, percentPaint)
            }
        }

        val cx = measuredWidth / 2f
        val cy = measuredHeight / 2f

        // Pulling in by half the stroke keeps the ring inside the view; a 100x80 view with an 8 px
        // stroke gives radius 40 - 4 = 36.
        val radius = Math.min(cx, cy) - arcPaint.strokeWidth / 2f
        // background

        if (progress == 0) arcPaint.color = noDataColor else arcPaint.color = progressBgColor
        // At progress 0 the whole ring uses noDataColor and no arc is drawn over it.
        canvas.drawCircle(cx, cy, radius, arcPaint)

        if (progress > 0) {
            arcPaint.color = progressColor
            // -90 degrees is twelve o'clock and the arc sweeps clockwise; progress 25 sweeps 90
            // degrees.
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90f, progress / 100f * 360f, false, arcPaint)
        }
    }

    /**
     * Example: value 2 and total 3 give a ratio of 66.67, so progress becomes 66.
     */
    fun setValues(value: Float, total: Float) {
        this.totalText = total.toString()
        this.subText = value.toString()
        this.showNumValue = true
        this.fractionMode = true
        val radio = value * 100 / total
        // A ratio strictly between 0 and 1 is raised to 1 so a tiny share still draws an arc;
        // value 1 of total 300 gives 0.33, shown as 1. Larger ratios are truncated.
        progress = if (radio < 1f && radio > 0) 1 else radio.toInt()
        invalidate()
    }
}
