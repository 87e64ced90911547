/*
 * Draws a circular progress ring with text centered inside it. The ring is a stroked background
 * circle plus a clockwise arc from the top whose sweep is progress percent of 360 degrees. The
 * text is either a bold percentage, a "value/total" pair with a caption under it, or a percentage
 * with a caption. Styling comes from XML attributes read once in init, and onDraw chooses the text
 * layout from titleText, showNumValue and showScoreValue. Callers supply data through the progress
 * property or one of the two setProgress overloads, which turn a part and a whole into a 0–100
 * percentage and redraw; the Float overload also switches the view into score mode, and nothing
 * switches it back.
 */
package com.renvivex.eclass.studentzone.ui.widget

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class TextCircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Suffix drawn after the number in the two percentage layouts, at percentTextSize.
     */
    private val percent = "%"

    /**
     * Bold paint for the main numbers; onDraw keeps reassigning its textSize and color, so every
     * measureText or fontMetrics read depends on the textSize set just before it.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Used for the percent sign and the captions, with the default typeface rather than bold.
     */
    private val titleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke-only paint shared by the background circle and the arc; its color is swapped between
     * the two draws.
     */
    private val progressBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var progressBarColor: Int = 0
    private var progressBarBgColor: Int = 0
    /**
     * Ring color used instead of progressBarBgColor while progress is 0.
     */
    private var noDataColor: Int = 0
    //进度百分比文字大小
    private var progressTextSize: Float = 0f
    //进度百分比后的百分号大小
    private var percentTextSize: Float = 0f
    //无数据时的提示文字
    private var noDataText: String? = null
    //底部提示文字
    private var titleText: String? = null
    //底部提示文字大小
    private var titleSize: Float = 0f
    /**
     * Caption color for the non-score layouts, loaded from resources in init rather than from
     * attributes.
     */
    private var titleColor: Int = 0
    private var defaultColor: Int = 0

    //无数据时的提示文字大小
    private var noDataSize: Float = 0f
    //当前进度
    var progress: Int = 0
        set(value) {
            // Every assignment redraws; onDraw treats the value as a percentage, so 100 gives a
            // full circle.
            field = value
            invalidate()
        }
    // 显示进度数值
    private var showNumValue: Boolean = false
    //进度值
    private var subValue: Int = 0
    //总进度值
    private var totalValue: Int = 0
    /**
     * Text forms of the Float setProgress arguments, for example 85f becomes "85.0"; read only
     * while showScoreValue is true.
     */
    private var totalScore = ""
    private var takenScore = ""
    /**
     * Becomes true only in the Float setProgress, together with showNumValue, and is never
     * cleared.
     */
    private var showScoreValue = false
    //进度数值后数文本大小
    private var totalNumFontSize: Float = 0f
    //进度数值文本大小
    private var subNumFontSize: Float = 0f
    // 数字文本颜色
    private var valueColor: Int = 0
    //底部标题文本
    private var bottomTitleText: String? = null
    //底部标题文本大小
    private var bottomTitleSize = 0f

    //文本上下间距
    private var titleMarginTop = 0

    init {
        progressBarPaint.style = Paint.Style.STROKE// 设置画笔风格为空心
        progressBarPaint.strokeCap = Paint.Cap.ROUND    //设置为圆角绘制样式

        // Caption size and colors come from resources, not attributes, so XML cannot change them.
        titleSize = getResources().getDimension(R.dimen.progress_title_size)
        titleColor = ResourcesCompat.getColor(resources, R.color.gray_91, null)
        defaultColor = ResourcesCompat.getColor(resources, R.color.textPrimary, null)

        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextCircleProgressBar)
        // Each of these attributes falls back to a dimension resource or a fixed color when the
        // layout XML omits it.
        progressBarPaint.strokeWidth = typedArray.getDimension(R.styleable.TextCircleProgressBar_progressBarStrokeWidth, getResources().getDimension(R.dimen.text_circle_progress_bar_width))
        progressBarColor = typedArray.getColor(R.styleable.TextCircleProgressBar_progressBarColor, Color.DKGRAY)
        progressBarBgColor = typedArray.getColor(R.styleable.TextCircleProgressBar_progressBarBgColor, Color.LTGRAY)
        noDataColor = typedArray.getColor(R.styleable.TextCircleProgressBar_noDataColor, ContextCompat.getColor(context, R.color.gray_0d))
        progressTextSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_progressTextSize, getResources().getDimension(R.dimen.text_large))
        percentTextSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_percentTextSize, getResources().getDimension(R.dimen.text_minor))
        noDataText = typedArray.getString(R.styleable.TextCircleProgressBar_noDataText)
        titleText = typedArray.getString(R.styleable.TextCircleProgressBar_bottomText)
        noDataSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_noDataSize, getResources().getDimension(R.dimen.text_large))
        // Guarded reads: when an attribute is absent the field keeps its initial 0, 0f, false or
        // null, for example subNumFontSize stays 0f.
        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_showNumValue)) {
            showNumValue = typedArray.getBoolean(R.styleable.TextCircleProgressBar_showNumValue, false)
        }
        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_totalNumFontSize)) {
            totalNumFontSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_totalNumFontSize, 12f)
        }
        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_subNumFontSize)) {
            subNumFontSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_subNumFontSize, 12f)
        }
        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_valueColor)) {
            valueColor = typedArray.getColor(R.styleable.TextCircleProgressBar_valueColor, ResourcesCompat.getColor(resources, R.color.black_49, null))
        }

        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_bottomTitleText)) {
            bottomTitleText = typedArray.getString(R.styleable.TextCircleProgressBar_bottomTitleText)
        }

        if (typedArray.hasValue(R.styleable.TextCircleProgressBar_bottomTitleSize)) {
            bottomTitleSize = typedArray.getDimension(R.styleable.TextCircleProgressBar_bottomTitleSize, 13.33f)
        }

        // Gap in pixels between the number line and its caption, converted from 5dp.
        titleMarginTop = DensityUtils.dip2px(context, 5f)

        // Releases the TypedArray, so every attribute read has to come before this call.
        typedArray.recycle()
    }


    /**
     * Chooses one of three text layouts and then draws the ring in every case. The first is used
     * with no caption and not in score mode, the second when showNumValue is set, and the third
     * otherwise. Because showScoreValue only becomes true together with showNumValue, the third
     * branch is reached only when titleText is non-blank.
     */
    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        if (titleText.isNullOrBlank() && !showScoreValue) {
            //得到进度值文本的宽度和高度
            textPaint.textSize = progressTextSize
            val progressWidth = textPaint.measureText(progress.toString())
            // ascent is negative, so descent + ascent is negative and subtracting it lowers the
            // baseline until the glyphs sit centered; for example ascent -40, descent 10 and
            // height 200 give progressHeight -30 and baseY 115.
            val progressHeight = textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent

            textPaint.textSize = percentTextSize
            val percentWidth = textPaint.measureText(percent)
            val contentWidth = progressWidth + percentWidth

            // Centers the combined width of number and percent sign; a 200-pixel-wide view with 60
            // + 20 pixels of text starts drawing at x = 60.
            val baseX = (measuredWidth - contentWidth) / 2f
            val baseY = (measuredHeight - progressHeight) / 2f

            textPaint.textSize = progressTextSize
            textPaint.color = defaultColor
            canvas.drawText(progress.toString(), baseX, baseY, textPaint)

            titleTextPaint.textSize = percentTextSize
            titleTextPaint.color = defaultColor
            // The percent sign starts right after the number, on the same baseline, at its own
            // smaller size.
            canvas.drawText(percent, baseX + progressWidth, baseY, titleTextPaint)
        } else if (showNumValue) {
            //得到进度值文本的宽度和高度
            textPaint.textSize = subNumFontSize
            // Score mode measures the Float strings; otherwise the Int part stored by setProgress
            // is measured.
            val progressWidth = if (showScoreValue) {
                textPaint.measureText(takenScore)
            } else {
                textPaint.measureText(subValue.toString())
            }
            // Uses the full line height from top to bottom, unlike the percentage layouts, which
            // use descent + ascent.
            val progressHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

            textPaint.textSize = totalNumFontSize
            val totalPercentWidth = if (showScoreValue) {
                textPaint.measureText("/$totalScore")
            } else {
                textPaint.measureText("/$totalValue")
            }
            val contentWidth = progressWidth + totalPercentWidth
            // Sets the size the caption is measured with; in score mode bottomTitleSize replaces
            // titleSize.
            textPaint.textSize = titleSize
            if (showScoreValue) {
                textPaint.textSize = bottomTitleSize
            }

            // A blank caption counts as zero width and height, so the numbers alone are centered.
            val titleWidth = if (showScoreValue) {
                if (bottomTitleText.isNullOrBlank()) {
                    0f
                } else {
                    textPaint.measureText(bottomTitleText)
                }
            } else {
                if (titleText.isNullOrBlank()) {
                    0f
                } else {
                    textPaint.measureText(titleText)
                }
            }
            val titleHeight = if (showScoreValue) {
                if (bottomTitleText.isNullOrBlank()) {
                    0f
                } else {
                    textPaint.fontMetrics.bottom - textPaint.fontMetrics.top
                }
            } else {
                if (titleText.isNullOrBlank()) {
                    0f
                } else {
                    textPaint.fontMetrics.bottom - textPaint.fontMetrics.top
                }
            }
            val baseX = (measuredWidth - contentWidth) / 2f
            // Centers the number line and the caption as one block and adds the view's own bottom
            // margin; the cast requires layoutParams to be MarginLayoutParams.
            val baseY = (measuredHeight - progressHeight - titleHeight + (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin) / 2

            textPaint.color = valueColor
            textPaint.textSize = subNumFontSize
            if (showScoreValue) {
                // The baseline sits half a line height below baseY, inside the number-line block.
                canvas.drawText(takenScore, baseX, baseY + progressHeight / 2, textPaint)
            } else {
                canvas.drawText(subValue.toString(), baseX, baseY + progressHeight / 2, textPaint)
            }
            textPaint.textSize = totalNumFontSize
            if (showScoreValue) {
                // The total follows the part with a leading slash, e.g. "/100" or "/100.0" in
                // score mode.
                canvas.drawText("/$totalScore", baseX + progressWidth, baseY + progressHeight / 2, textPaint)
            } else {
                canvas.drawText("/$totalValue", baseX + progressWidth, baseY + progressHeight / 2, textPaint)
            }
            titleTextPaint.color = titleColor
            titleTextPaint.textSize = titleSize
            if (showScoreValue) {
                // Score mode overrides titleColor with a fixed resource color.
                titleTextPaint.color = ResourcesCompat.getColor(resources, R.color.black_61, null)
                // The caption baseline is one full number-line height below baseY plus
                // titleMarginTop, and the caption is centered by the width measured above.
                canvas.drawText(bottomTitleText ?: "", (measuredWidth - titleWidth) / 2f, baseY + progressHeight + titleMarginTop, titleTextPaint)
            } else {
                canvas.drawText(titleText ?: "", (measuredWidth - titleWidth) / 2f, baseY + progressHeight + titleMarginTop, titleTextPaint)
            }
        } else {
            //得到进度值文本的宽度和高度
            textPaint.textSize = progressTextSize
            val progressWidth = textPaint.measureText(progress.toString())
            val textHeight = textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent

            textPaint.textSize = percentTextSize
            val percentWidth = textPaint.measureText(percent)
            val contentWidth = progressWidth + percentWidth

            val baseX = (measuredWidth - contentWidth) / 2f

            // Switches to titleSize before reading fontMetrics, so the offset below belongs to the
            // caption and not to the number.
            textPaint.textSize = titleSize
            val textWidth = textPaint.measureText(titleText)

            //progress提示文字 相对于绘制文本的底线的偏移量
            val descent = textPaint.fontMetrics.descent + textPaint.fontMetrics.ascent - titleMarginTop
            // The caption's negative offset raises the number to make room below it; with
            // textHeight -30, caption ascent + descent -12, margin 10 and height 200, descent is
            // -22 and baseY = (200 + 30 - 22) / 2 = 104.
            val baseY = (measuredHeight - textHeight + descent) / 2

            textPaint.color = defaultColor
            textPaint.textSize = progressTextSize
            canvas.drawText(progress.toString(), baseX, baseY, textPaint)

            titleTextPaint.textSize = percentTextSize
            titleTextPaint.color = defaultColor
            canvas.drawText(percent, baseX + progressWidth, baseY, titleTextPaint)

            titleTextPaint.textSize = titleSize
            titleTextPaint.color = titleColor
            // textHeight is negative, so subtracting it puts the caption baseline below the number
            // by the number's glyph height plus titleMarginTop; in the example above that is 104 +
            // 30 + 10 = 144.
            canvas.drawText(titleText, (measuredWidth - textWidth) / 2, baseY - textHeight + titleMarginTop, titleTextPaint)
        }

        //绘制圆形的背景
        val centerX = measuredWidth / 2f
        var centerY = measuredHeight / 2f
        // Insets by half the stroke so the stroke stays inside the view; a 200x160 view with
        // stroke 10 gives radius 75 around (100, 80).
        var radius = Math.min(centerX, centerY) - progressBarPaint.strokeWidth / 2
        // While progress is 0 the whole ring takes noDataColor and no arc follows.
        progressBarPaint.color = if (progress == 0) noDataColor else progressBarBgColor
        canvas.drawCircle(centerX, centerY, radius, progressBarPaint)

        //progress = 0 不绘制圆形进度条
        if (progress > 0) {
            // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise progress/100 of a
            // turn, so 25 gives 90 degrees.
            progressBarPaint.color = progressBarColor
            canvas.drawArc(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius,
                -90f,
                (progress.toFloat() / 100f) * 360f, false, progressBarPaint)
        }
    }

    /**
     * Stores part and whole for the "value/total" text and sets progress to the truncated
     * percentage. Values strictly between 0 and 1 are raised to 1 so a small nonzero share still
     * shows an arc: 1 of 300 gives 0.33 and so 1, while 299 of 300 gives 99.67 and so 99. With
     * totalValue 0 the float division yields Infinity or NaN, which toInt turns into Int.MAX_VALUE
     * or 0.
     */
    fun setProgress(subValue: Int, totalValue: Int) {
        this.subValue = subValue
        this.totalValue = totalValue
        val progressValue = subValue.toFloat() * 100 / totalValue
        progress = if (progressValue < 1 && progressValue > 0) 1 else progressValue.toInt()
        invalidate()
    }

    /**
     * Score variant: keeps both numbers as text for display, forces the "value/total" layout in
     * score mode, and derives progress by the same rounding rule as the Int overload.
     */
    @Suppress("unused")
    fun setProgress(subValue: Float, totalValue: Float) {
        totalScore = totalValue.toString()
        takenScore = subValue.toString()
        showNumValue = true
        showScoreValue = true
        val progressValue = subValue * 100 / totalValue
        progress = if (progressValue < 1 && progressValue > 0) 1 else progressValue.toInt()
        invalidate()
    }
}
