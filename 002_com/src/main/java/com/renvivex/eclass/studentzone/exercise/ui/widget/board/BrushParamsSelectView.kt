/*
 * Lets the user pick a brush thickness from five preset sizes and a color from a caller-supplied
 * list, and reports each choice to an IBrushChangedListener. Construction builds the row of
 * thickness items. setBrushColors then stores the parallel colors and borderColors arrays, appends
 * the color row and tints the thickness icons for color index 0. The selection lives in
 * selectedStrokeIndex and selectedColorIndex, and the highlighted views in lastStrokeView and
 * lastColorView. The two click listeners update these and then call onBrushChanged with the width,
 * the color, a flag for a zero border color and a label. Because colors and borderColors are
 * lateinit, setBrushColors must run before brushChangeListener is assigned or any item is clicked.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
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

import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils.dp2px
import com.renvivex.eclass.studentzone.exercise.ui.listener.IBrushChangedListener

class BrushParamsSelectView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attributeSet, style) {
    companion object {
        /**
         * Labels shown above the thickness icons; an index into this list lines up with
         * FILLED_RES, STROKE_RES and strokeValues, and the label also starts the text passed to
         * the listener.
         */
        private val STROKES = listOf("02", "04", "06", "08", "10")
        /**
         * Icons used when the selected color has a non-zero border value; they are loaded as
         * vectors and tinted with that color.
         */
        private val FILLED_RES = listOf(
            R.drawable.ic_answer_palette_brush_02_filled,
            R.drawable.ic_answer_palette_brush_04_filled,
            R.drawable.ic_answer_palette_brush_06_filled,
            R.drawable.ic_answer_palette_brush_08_filled,
            R.drawable.ic_answer_palette_brush_10_filled
        )
        /**
         * Outline icons shown when the selected color's border value is zero.
         */
        private val STROKE_RES = listOf(
            R.drawable.ic_answer_palette_brush_02_stroke,
            R.drawable.ic_answer_palette_brush_04_stroke,
            R.drawable.ic_answer_palette_brush_06_stroke,
            R.drawable.ic_answer_palette_brush_08_stroke,
            R.drawable.ic_answer_palette_brush_10_stroke
        )
    }

    /**
     * Widths in pixels reported to the listener, one per STROKES entry: picking "06" (index 2)
     * sends the value dp2px returns for 10.67.
     */
    private val strokeValues = listOf(
        dp2px(context, 2.67f), dp2px(context, 5.33f), dp2px(context, 10.67f),
        dp2px(context, 16f), dp2px(context, 21.33f)
    )

    /**
     * The color item that currently carries the ring, so the next color click can clear it.
     */
    private var lastColorView: ImageView? = null

    /**
     * Parallel to borderColors and indexed by color position; a border value of 0 switches that
     * color to outline icons, gray rings and a true third argument to onBrushChanged.
     */
    private lateinit var colors: Array<Int>

    private lateinit var borderColors: Array<Int>

    /**
     * Indexed by color position, not by thickness, so it needs at least as many entries as colors.
     */
    private val brushDescription = context.resources.getStringArray(R.array.brush_description)

    private var selectedColorIndex = 0

    /**
     * Filled in build order, so position i holds the ImageView for STROKES[i].
     */
    private val strokeViewList = ArrayList<ImageView>()

    /**
     * Repaints every thickness icon: 0 restores the outline resources, and any other value loads
     * the filled vector and tints it, so red gives five red filled icons. If the vector fails to
     * load, the view receives null.
     */
    private fun updateAllStokeViews(color: Int) {
        if (color == 0) {
            for (index in STROKE_RES.indices) {
                strokeViewList[index].setImageResource(STROKE_RES[index])
            }
        } else {
            for (index in STROKE_RES.indices) {
                strokeViewList[index].setImageDrawable(
                    VectorDrawableCompat.create(
                        resources,
                        FILLED_RES[index],
                        context.theme
                    )?.apply {
                        setTint(color)
                    }
                )
            }
        }
    }

    /**
     * 初始化颜色
     */
    fun setBrushColors(colors: Array<Int>, borderColors: Array<Int>) {
        this.colors = colors
        this.borderColors = borderColors
        // Appends the color row below the thickness row built in init, then tints the icons for
        // color index 0, which matches the starting value of selectedColorIndex.
        buildColorSelectorView()
        updateStrokeView(0)
    }

    /**
     * Starts at the first thickness; buildStrokeSelectItem rings the item whose index equals this
     * value.
     */
    private var selectedStrokeIndex = 0

    private var lastStrokeView: ImageView? = null

    var brushChangeListener: IBrushChangedListener? = null
        set(value) {
            // Assigning a listener reports the current selection right away, so it gets a brush
            // before any click; this reads colors and borderColors and so needs setBrushColors
            // first.
            field = value
            field?.onBrushChanged(
                strokeValues[selectedStrokeIndex],
                colors[selectedColorIndex],
                borderColors[selectedColorIndex] == 0,
                "${STROKES[selectedStrokeIndex]} ${brushDescription[selectedColorIndex]}"
            )
        }

    private val strokeClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            // The tag set at build time holds the thickness index; clicking the item already
            // selected does nothing and sends no event.
            val index = v.tag as Int
            if (index == selectedStrokeIndex) {
                return
            }
            lastStrokeView?.background = null
            (v as ImageView).also {
                lastStrokeView = v
                selectedStrokeIndex = index
                val d = RoundStrokeDrawable()
                // The ring follows the selected color, or uses gray_af when that color's border
                // value is 0.
                if (borderColors[selectedColorIndex] == 0) {
                    d.setColor(context.resources.getColor(R.color.gray_af))
                } else {
                    d.setColor(colors[selectedColorIndex])
                }
                it.background = d
            }
            // The label joins the thickness text and the color description with a space, so "04"
            // with description "x" gives "04 x".
            brushChangeListener?.onBrushChanged(
                strokeValues[selectedStrokeIndex],
                colors[selectedColorIndex],
                borderColors[selectedColorIndex] == 0,
                "${STROKES[selectedStrokeIndex]} ${brushDescription[selectedColorIndex]}"
            )
        }
    }

    /**
     * Takes a color index: tints the icons for it and recolors the ring of the selected thickness
     * item, which was gray from build time.
     */
    private fun updateStrokeView(index: Int) {
        val color = if (borderColors[index] == 0) {
            0
        } else {
            colors[index]
        }
        updateAllStokeViews(color)

        // Null until a thickness item is built; after init it is the item at selectedStrokeIndex.
        lastStrokeView?.let {
            val d = RoundStrokeDrawable()
            if (borderColors[index] == 0) {
                d.setColor(context.resources.getColor(R.color.gray_af))
            } else {
                d.setColor(colors[index])
            }
            it.background = d
        }
    }

    /**
     * Builds one centered horizontal row with 16dp below it, holding one column per STROKES entry;
     * every column but the first gets a 23.33dp left gap.
     */
    private fun buildStrokeWidthSelectorView() {
        LinearLayout(context).also { line ->
            line.orientation = HORIZONTAL
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
                it.bottomMargin = dp2px(line.context, 16f)
                line.layoutParams = it
            }
            for (index in STROKES.indices) {
                buildStrokeSelectItem(index).also { view ->
                    if (line.childCount != 0) {
                        LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).also {
                            it.leftMargin = dp2px(view.context, 23.33f)
                            view.layoutParams = it
                        }
                    }
                    line.addView(view)
                }

            }
            addView(line)
        }
    }

    /**
     * Returns a vertical column with the label above a 53.33dp square icon padded 10.67dp on each
     * side. isStroke picks the outline resource or the untinted filled vector, and the only caller
     * uses the default. The icon is tagged with its index, wired to strokeClickListener and
     * appended to strokeViewList.
     */
    private fun buildStrokeSelectItem(index: Int, isStroke: Boolean = true): View {
        val tv = TextView(context).also {
            it.setTextColor(it.context.resources.getColor(R.color.black_49))
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f)
            it.text = STROKES[index]
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { lp ->
                lp.gravity = Gravity.CENTER
                lp.bottomMargin = dp2px(it.context, 8f)
            }.also { lp -> it.layoutParams = lp }
        }
        val iv = ImageView(context).also {
            val size = dp2px(it.context, 53.33f)
            val paddingSize = dp2px(it.context, 10.67f)
            it.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
            LayoutParams(size, size).also { lp -> it.layoutParams = lp }
            if (isStroke) {
                it.setImageResource(STROKE_RES[index])
            } else {
                it.setImageDrawable(
                    VectorDrawableCompat.create(
                        it.resources,
                        FILLED_RES[index],
                        it.context.theme
                    )
                )
            }
            // At build time selectedStrokeIndex is 0, so only the first item gets the gray ring;
            // updateStrokeView recolors it once colors are known.
            if (index == selectedStrokeIndex) {
                lastStrokeView = it
                val d = RoundStrokeDrawable()
                d.setColor(it.context.resources.getColor(R.color.gray_af))
                it.background = d
            }
            it.tag = index
            it.setOnClickListener(strokeClickListener)
            strokeViewList.add(it)
        }
        return LinearLayout(context).also {
            it.orientation = VERTICAL
            it.addView(tv)
            it.addView(iv)
        }
    }

    /**
     * Builds the color row: one 53.33dp square per color, 8dp apart after the first, each showing
     * a RoundFilledDrawable in that color with a gray outline when its border value is 0.
     */
    private fun buildColorSelectorView() {
        LinearLayout(context).also { line ->
            line.orientation = HORIZONTAL
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
                line.layoutParams = it
            }
            for (index in 0 until colors.size) {
                val iv = ImageView(line.context).also {
                    val size = dp2px(it.context, 53.33f)
                    val paddingSize = dp2px(it.context, 10.67f)
                    it.setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
                    LayoutParams(size, size).also { lp -> it.layoutParams = lp }
                    if (line.childCount != 0) {
                        (it.layoutParams as LayoutParams).leftMargin = dp2px(it.context, 8f)
                    }
                    val d = RoundFilledDrawable()
                    d.setColor(colors[index], borderColors[index] == 0)
                    it.setImageDrawable(d)
                    if (index == selectedStrokeIndex) {
                        lastColorView = it
                        val sd = RoundStrokeDrawable()
                        if (borderColors[index] != 0) {
                            sd.setColor(colors[index])
                        } else {
                            sd.setColor(it.context.resources.getColor(R.color.gray_af))
                        }

                        it.background = sd
                    }
                    // The tag carries the color index that colorClickListener reads back.
                    it.tag = index
                    it.setOnClickListener(colorClickListener)
                }
                line.addView(iv)
            }
            addView(line)
        }
    }

    /**
     * Switches the selected color: clears the old ring, rings the clicked item, recolors all
     * thickness icons and the selected thickness ring to match, then notifies the listener.
     * Clicking the current color is ignored.
     */
    private val colorClickListener = object : OnClickListener {
        override fun onClick(v: View) {
            val index = v.tag as Int
            if (index == selectedColorIndex) {
                return
            }
            lastColorView?.background = null
            (v as ImageView).also {
                lastColorView = v
                selectedColorIndex = index
                updateAllStokeViews(if (borderColors[index] == 0) 0 else colors[index])
                val sd = RoundStrokeDrawable()
                if (borderColors[index] == 0) {
                    sd.setColor(context.resources.getColor(R.color.gray_af))
                } else {
                    sd.setColor(colors[index])
                }
                it.background = sd
            }
            // The thickness ring uses the same rule as the color ring, so both highlights share
            // one color.
            lastStrokeView?.also {
                val d = RoundStrokeDrawable()
                if (borderColors[index] == 0) {
                    d.setColor(context.resources.getColor(R.color.gray_af))
                } else {
                    d.setColor(colors[index])
                }
                it.background = d
            }

            brushChangeListener?.onBrushChanged(
                strokeValues[selectedStrokeIndex],
                colors[selectedColorIndex],
                borderColors[selectedColorIndex] == 0,
                "${STROKES[selectedStrokeIndex]} ${brushDescription[selectedColorIndex]}"
            )
        }
    }

    // Runs after all properties above are initialized, since building the views needs them
    init {
        orientation = VERTICAL
        val paddingSize = dp2px(context, 26.67f)
        setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        setBackgroundResource(R.drawable.round_white_16_bg)
        // Only the thickness row can be built here; the color row waits for setBrushColors because
        // the colors are not known yet.
        buildStrokeWidthSelectorView()
    }

    /**
     * Draws a ring used as a selection highlight behind an item; with Paint's default stroke width
     * of 0 the ring is a one-pixel hairline.
     */
    inner class RoundStrokeDrawable : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.STROKE
        }

        fun setColor(fillColor: Int) {
            paint.color = fillColor
            invalidateSelf()
        }

        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
        }

        override fun draw(canvas: Canvas?) {
            val rect = bounds
            // Centered in the bounds with a radius of half the width minus one, so the ring stays
            // inside: a 101-pixel width gives center 50 and radius 49 after integer division.
            canvas?.drawCircle(
                (rect.width() / 2).toFloat(),
                (rect.height() / 2).toFloat(),
                (rect.width() / 2 - 1).toFloat(),
                paint
            )
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }
    }

    /**
     * Draws a filled disc in the stored color and, when stroke is true, adds a gray_af ring on its
     * edge.
     */
    inner class RoundFilledDrawable : Drawable() {
        private var stroke: Boolean = false
        private var fillColor: Int = 0
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun setColor(fillColor: Int, stroke: Boolean) {
            this.stroke = stroke
            this.fillColor = fillColor
        }

        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {

        }

        /**
         * The paint is shared between both passes, so its style and color are set again at the
         * start of each draw before the fill.
         */
        override fun draw(canvas: Canvas?) {
            val rect = bounds
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas?.drawCircle(
                (rect.width() / 2).toFloat(),
                (rect.height() / 2).toFloat(),
                (rect.width() / 2).toFloat(),
                paint
            )
            // The ring radius is one less than the disc radius, which keeps the hairline inside
            // the bounds.
            if (stroke) {
                paint.style = Paint.Style.STROKE
                paint.color = resources.getColor(R.color.gray_af)
                canvas?.drawCircle(
                    (rect.width() / 2).toFloat(),
                    (rect.height() / 2).toFloat(),
                    (rect.width() / 2 - 1).toFloat(),
                    paint
                )
            }
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }
    }
}
