/*
 * A vertical brush picker panel with a row of five size choices, built at construction, and a row
 * of color swatches, built once setColorOptions supplies the colors. Each size icon and swatch
 * carries its index as a tag. Each row shares one click listener, which moves a circular selection
 * ring (RoundStrokeDrawable), updates sizeIndex or colorIndex and reports the size in pixels, the
 * color and a flag to brushChangeListener. A color change also recolors every size preview icon:
 * it uses a tinted filled vector, or the outline icon when the color's border entry is
 * Color.TRANSPARENT. setColorOptions must run before brushChangeListener is assigned or a swatch
 * is clicked, because those paths read the lateinit colors and borderColors arrays.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

class BrushParamsSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * sizeLabels, filledIcons, strokeIcons and sizePxList are parallel: index i in each
         * describes the same brush size, and tintPreviews walks them by those shared indices.
         */
        private val sizeLabels = listOf("02", "04", "06", "08", "10")
        private val filledIcons = listOf(
            R.drawable.ic_answer_palette_brush_02_filled,
            R.drawable.ic_answer_palette_brush_04_filled,
            R.drawable.ic_answer_palette_brush_06_filled,
            R.drawable.ic_answer_palette_brush_08_filled,
            R.drawable.ic_answer_palette_brush_10_filled
        )
        private val strokeIcons = listOf(
            R.drawable.ic_answer_palette_brush_02_stroke,
            R.drawable.ic_answer_palette_brush_04_stroke,
            R.drawable.ic_answer_palette_brush_06_stroke,
            R.drawable.ic_answer_palette_brush_08_stroke,
            R.drawable.ic_answer_palette_brush_10_stroke
        )
    }

    /** size px */
    private val sizePxList = listOf(
        DensityUtils.dip2px(context, 2.67f),
        DensityUtils.dip2px(context, 5.33f),
        DensityUtils.dip2px(context, 10.67f),
        DensityUtils.dip2px(context, 16f),
        DensityUtils.dip2px(context, 21.33f)
    )

    /** 预览图标（随颜色切换） */
    private val previewViews = ArrayList<ImageView>()

    /**
     * Assigned only in setColorOptions; reading it earlier throws, so the click listeners and the
     * brushChangeListener setter depend on that call. borderColors is read with the same indices
     * and must be at least as long.
     */
    private lateinit var colors: Array<Int>
    /**
     * A Color.TRANSPARENT entry gives that color a gray_af outline and gray_af selection rings,
     * switches the previews to stroke icons and sends the flag as true.
     */
    private lateinit var borderColors: Array<Int>

    /**
     * Hold the views currently wearing the selection ring, so the next click can clear that
     * background first.
     */
    private var sizeSelectedView: ImageView? = null
    private var colorSelectedView: ImageView? = null

    /**
     * colorIndex indexes colors and borderColors, and sizeIndex indexes sizePxList; both start at
     * 0.
     */
    private var colorIndex = 0
    private var sizeIndex = 0

    /**
     * Kept so triggerSelectedClicks can reach the first item of each row.
     */
    private var sizeLayout: ViewGroup? = null
    private var colorLayout: ViewGroup? = null

    private val sizeClickListener = View.OnClickListener {
        val index = it.tag as Int
        // The tag set in createSizeItem gives the index; clicking the already selected size does
        // nothing and sends no callback.
        if (index == sizeIndex) return@OnClickListener

        sizeSelectedView?.background = null
        sizeSelectedView = it as ImageView
        sizeIndex = index
        // The ring follows the current color: gray_af when its border entry is transparent,
        // otherwise the color itself.
        it.background = RoundStrokeDrawable().apply {
            if (borderColors[colorIndex] == Color.TRANSPARENT) {
                setStrokeColor(context.resources.getColor(R.color.gray_af))
            } else {
                setStrokeColor(colors[colorIndex])
            }
        }

        // The third argument is true exactly when the current color's border entry is
        // Color.TRANSPARENT.
        brushChangeListener?.onBrushChanged(
            sizePxList[index],
            colors[colorIndex],
            borderColors[colorIndex] == Color.TRANSPARENT
        )
    }

    private val colorClickListener = View.OnClickListener {
        val index = it.tag as Int
        // Same-index clicks are ignored, as for sizes.
        if (index == colorIndex) return@OnClickListener

        // 取消上一个选中效果
        colorSelectedView?.background = null
        // 设置当前选中
        colorSelectedView = it as ImageView
        colorIndex = index
        // 统一把底部图标变成对应颜色
        tintPreviews(if (borderColors[index] == Color.TRANSPARENT) Color.TRANSPARENT else colors[index])
        it.background = RoundStrokeDrawable().apply {
            if (borderColors[colorIndex] == Color.TRANSPARENT) {
                setStrokeColor(context.resources.getColor(R.color.gray_af))
            } else {
                setStrokeColor(colors[index])
            }
        }

        // The size ring is redrawn so it matches the new color; for example, switching to a color
        // whose border entry is transparent turns the size ring gray_af.
        sizeSelectedView?.background = RoundStrokeDrawable().apply {
            if (borderColors[index] == Color.TRANSPARENT) {
                setStrokeColor(context.resources.getColor(R.color.gray_af))
            } else {
                setStrokeColor(colors[index])
            }
        }

        brushChangeListener?.onBrushChanged(
            sizePxList[sizeIndex],
            colors[colorIndex],
            borderColors[colorIndex] == Color.TRANSPARENT
        )
    }

    /**
     * Only the size row is built here; setColorOptions later adds the color row below it, so it
     * comes second in this vertical layout.
     */
    init {
        orientation = VERTICAL
        val padding = DensityUtils.dip2px(context, 26.67f)
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.round_white_16_bg)

        buildSizeRow()
    }

    /** 初始化选中项 */
    fun triggerSelectedClicks() {
        // Each size row child is a vertical item with the label at 0 and the icon at 1, so the
        // icon, which holds the tag, is passed; color row children are the swatches themselves.
        // Both listeners return early when the tag equals the stored index.
        sizeLayout?.getChildAt(0)?.let { sizeClickListener.onClick((it as ViewGroup).getChildAt(1)) }
        colorLayout?.getChildAt(0)?.let { colorClickListener.onClick(it) }
    }

    /**
     * Must run before brushChangeListener is set or any swatch is clicked.
     */
    fun setColorOptions(colors: Array<Int>, borderColors: Array<Int>) {
        this.colors = colors
        this.borderColors = borderColors
        // After the row is built, color 0 tints the previews and re-rings the selected size, while
        // colorIndex keeps its current value.
        buildColorRow()
        // 默认选中第一个颜色
        updateSelectedColor(0)
    }

    /**
     * Expects previewViews to hold the five size icons added by createSizeItem, in label order.
     */
    private fun tintPreviews(color: Int) {
        // Color.TRANSPARENT is 0, so a color value of 0 also takes this branch.
        if (color == Color.TRANSPARENT) {
            // 颜色为0时显示描边版本
            strokeIcons.indices.forEach { idx ->
                previewViews[idx].setImageResource(strokeIcons[idx])
            }
        } else {
            // 否则用着色显示实心
            strokeIcons.indices.forEach { idx ->
                previewViews[idx].setImageDrawable(
                    VectorDrawableCompat.create(
                        resources,
                        filledIcons[idx],
                        context.theme
                    )?.apply {
                        // If VectorDrawableCompat.create returns null, the view is given no
                        // drawable.
                        setTint(color)
                    })
            }
        }
    }

    /**
     * Does the preview and size-ring recoloring of a color click, but sets no swatch ring, no
     * index and sends no callback.
     */
    private fun updateSelectedColor(i: Int) {
        // For example, when borderColors[i] is transparent, the previews switch to outline icons
        // whatever colors[i] holds.
        val color = if (borderColors[i] == Color.TRANSPARENT) Color.TRANSPARENT else colors[i]
        tintPreviews(color)

        sizeSelectedView?.setBackground(RoundStrokeDrawable().apply {
            if (borderColors[i] == Color.TRANSPARENT) {
                setStrokeColor(context.resources.getColor(R.color.gray_af))
            } else {
                setStrokeColor(colors[i])
            }
        })
    }

    /** ---------- 构建块笔尺寸 ---------- */
    private fun buildSizeRow() {
        // Centered in the panel; the 16dp bottom margin separates it from the color row.
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
                it.bottomMargin = DensityUtils.dip2px(context, 16f)
            }
        }

        // Every item after the first gets a 23.33dp left margin; the first gets no explicit
        // params, so addView supplies defaults.
        sizeLabels.indices.forEach { i ->
            val item = createSizeItem(i)
            val margin = DensityUtils.dip2px(context, 23.33f)
            if (row.childCount != 0) {
                item.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = margin
                }
            }
            row.addView(item)
        }
        sizeLayout = row
        addView(row)
    }

    /**
     * Builds one column: a label above a 53.33dp square icon with 10.67dp padding. defaultStroke
     * picks the outline icon or an untinted filled one; the only caller uses the default.
     */
    private fun createSizeItem(i: Int, defaultStroke: Boolean = true): View {
        // 数字
        val tv = TextView(context).apply {
            setTextColor(context.resources.getColor(R.color.black_49))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f)
            text = sizeLabels[i]
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
                it.bottomMargin = DensityUtils.dip2px(context,8f)
            }
        }

        val iconView = ImageView(context).apply {
            val size = DensityUtils.dip2px(context, 53.33f)
            val padding = DensityUtils.dip2px(context, 10.67f)
            setPadding(padding, padding, padding, padding)
            layoutParams = LinearLayout.LayoutParams(size, size)

            if (defaultStroke) {
                setImageResource(strokeIcons[i])
            } else {
                setImageDrawable(
                    VectorDrawableCompat.create(resources, filledIcons[i], context.theme)
                )
            }

            // At construction sizeIndex is 0, so the first icon starts with a gray_af ring and
            // becomes sizeSelectedView.
            if (i == sizeIndex) {
                sizeSelectedView = this
                background = RoundStrokeDrawable().apply {
                    setStrokeColor(context.resources.getColor(R.color.gray_af))
                }
            }

            // The tag carries the index that sizeClickListener reads back.
            tag = i
            setOnClickListener(sizeClickListener)

            // Registered for tintPreviews; items are created in index order, so the list order
            // matches sizeLabels.
            previewViews.add(this)
        }

        // This wrapper goes into the row, while clicks land on the icon inside it.
        return LinearLayout(context).apply {
            orientation = VERTICAL
            addView(tv)
            addView(iconView)
        }
    }

    /**
     * The setter fires onBrushChanged at once with the current size, color and flag, so a new
     * listener starts in sync; assigning null only clears it.
     */
    var brushChangeListener: IBrushChangedListener? = null
        set(value) {
            field = value
            // Reads colors, so setColorOptions must already have run.
            value?.let {
                it.onBrushChanged(
                    sizePxList[sizeIndex],
                    colors[colorIndex],
                    borderColors[colorIndex] == Color.TRANSPARENT
                )
            }
        }

    /** ---------- 构建颜色块 ---------- */
    private fun buildColorRow() {
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { it.gravity = Gravity.CENTER }
        }

        // One swatch per colors entry; each swatch after the first gets an 8dp left margin on its
        // own params.
        colors.indices.forEach { idx ->
            val view = ImageView(context).apply {
                val size = DensityUtils.dip2px(context, 53.33f)
                val padding = DensityUtils.dip2px(context, 10.67f)
                setPadding(padding, padding, padding, padding)
                layoutParams = LinearLayout.LayoutParams(size, size)
                if (row.childCount != 0) {
                    (layoutParams as LinearLayout.LayoutParams).leftMargin = DensityUtils.dip2px(context, 8f)
                }
                // The swatch is a filled circle; its border flag is true when the border entry is
                // transparent, which adds the gray_af outline.
                setImageDrawable(RoundFilledDrawable().apply {
                    setFill(colors[idx], borderColors[idx] == Color.TRANSPARENT)
                })
                if (idx == sizeIndex) {
                    colorSelectedView = this
                    background = RoundStrokeDrawable().apply {
                        if (borderColors[idx] != Color.TRANSPARENT) {
                            setStrokeColor(colors[idx])
                        } else {
                            setStrokeColor(context.resources.getColor(R.color.gray_af))
                        }
                    }
                }
                // colorClickListener reads this index back.
                tag = idx
                setOnClickListener(colorClickListener)
            }
            row.addView(view)
        }
        colorLayout = row
        addView(row)
    }

    /** ---------- 描边圆 ---------- */
    inner class RoundStrokeDrawable : Drawable() {
        /**
         * The stroke width stays at the Paint default, a hairline.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }

        fun setStrokeColor(color: Int) {
            paint.color = color
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            val cx = (bounds.width() / 2).toFloat()
            val cy = (bounds.height() / 2).toFloat()
            // Uses integer halves of the bounds; for example, 80x80 px bounds give center (40,40)
            // and radius 39, the 1px inset keeping the stroke inside the edge. The radius comes
            // from the width only, and the views here are sized square.
            val radius = (bounds.width() / 2).toFloat() - 1f
            canvas.drawCircle(cx, cy, radius, paint)
        }

        /**
         * Alpha and color filters are ignored.
         */
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.OPAQUE
    }

    /** ---------- 填充圆 ---------- */
    inner class RoundFilledDrawable : Drawable() {
        /**
         * Shared by both passes in draw; style and color are set again before each pass.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var fillColor = 0
        private var hasBorder = false
        /**
         * Only stores the values; it is called before the drawable is handed to the view.
         */
        fun setFill(color: Int, hasBorder: Boolean) {
            this.hasBorder = hasBorder
            fillColor = color
        }
        override fun draw(canvas: Canvas) {
            val bounds = bounds
            val cx = (bounds.width() / 2).toFloat()
            val cy = (bounds.height() / 2).toFloat()
            // The fill reaches the full half-width; for example, 80px bounds give radius 40 for
            // the fill and 39 for the outline.
            val radius = (bounds.width() / 2).toFloat()
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawCircle(cx, cy, radius, paint)

            // The outline is a gray_af hairline 1px inside the fill edge, so light fills still
            // show a boundary.
            if (hasBorder) {
                paint.style = Paint.Style.STROKE
                paint.color = resources.getColor(R.color.gray_af)
                canvas.drawCircle(cx, cy, radius - 1f, paint)
            }
        }
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.OPAQUE
    }
}
