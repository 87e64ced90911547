/*
 * Draws study line charts that end at the first entry whose hasData is false: the line, its fill
 * and the circles leave out that entry and every one after it, and highlight lines are skipped for
 * entries without data. drawLinear recomputes trailingEmpty and only then calls drawLinearFill,
 * which reads it to clamp the filled range. Every entry must be a StudyDataEntry, because the
 * drawing methods cast entries to that type. Circles are stamped from cached bitmaps, one cache
 * per data set, rebuilt only when the set's circle colour count changes.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry

class StudyDataRenderer(
    private val chart: LineDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
): LineChartRenderer(
    chart,
    animator,
    viewPortHandler
) {
    /**
     * Scratch array of chart values that is converted to pixels in place; it is reused across
     * calls and replaced with a larger one when a branch needs more room.
     */
    private var lineBuffer = FloatArray(4)
    // count of entries from the first one without data to the end; these are not drawn
    private var trailingEmpty: Int = 0

    override fun drawLinear(c: Canvas, dataSet: ILineDataSet) {
        val dataSize = dataSet.entryCount
        // Reset on every call, so a set with data everywhere leaves 0. Example: 7 entries whose
        // first without data is index 5 give 7 - 5 = 2; entries after that one count too, even if
        // they have data.
        trailingEmpty = 0
        for (index in 0 until dataSize) {
            val d = dataSet.getEntryForIndex(index) as StudyDataEntry
            if (!d.hasData) {
                trailingEmpty = dataSize - index
                break
            }
        }
        val isDrawSteppedEnabled = dataSet.mode == LineDataSet.Mode.STEPPED
        // A linear pair needs 2 points (one segment), a stepped pair 4 (a horizontal then a
        // vertical segment).
        val pointsPerEntryPair = if (isDrawSteppedEnabled) 4 else 2
        val trans = mChart.getTransformer(dataSet.axisDependency)
        val phaseY = mAnimator.phaseY
        mRenderPaint.style = Paint.Style.STROKE
        // With dashed lines enabled the line goes to the renderer's bitmap canvas instead of c.
        val canvas = if (dataSet.isDashedLineEnabled) mBitmapCanvas else c
        mXBounds.set(chart, dataSet)
        // The fill is drawn before the line so the line lies on top of it; drawLinearFill reads
        // the trailingEmpty value set just above.
        if (dataSet.isDrawFilledEnabled && dataSize > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds)
        }

        // more than 1 color
        if (dataSet.colors.size > 1) {
            // One entry pair per draw call: 4 floats linear or 8 stepped.
            val numValues = pointsPerEntryPair * 2

            // The initial 4-float buffer fails this check, so it grows to 8 floats linear or 16
            // stepped, enough for one pair.
            if (lineBuffer.size <= numValues)
                lineBuffer = FloatArray(pointsPerEntryPair * 4)

            // As in the single-color branch, the line ends at the last entry before the first gap.
            val maxRange = minOf(mXBounds.range + mXBounds.min, dataSize - trailingEmpty - 1)
            // Example: 7 entries with trailingEmpty 2 cap maxRange at index 4, even when the
            // visible range reaches index 6.
            for (j in mXBounds.min..maxRange) {
                var e = dataSet.getEntryForIndex(j) ?: continue
                lineBuffer[0] = e.x
                lineBuffer[1] = e.y * phaseY
                // Entries before maxRange pair with their successor; stepped mode goes across at
                // the current y, then up or down to the next y.
                if (j < maxRange) {
                    e = dataSet.getEntryForIndex(j + 1) ?: break
                    if (isDrawSteppedEnabled) {
                        lineBuffer[2] = e.x
                        lineBuffer[3] = lineBuffer[1]
                        lineBuffer[4] = lineBuffer[2]
                        lineBuffer[5] = lineBuffer[3]
                        lineBuffer[6] = e.x
                        lineBuffer[7] = e.y * phaseY
                    } else {
                        lineBuffer[2] = e.x
                        lineBuffer[3] = e.y * phaseY
                    }
                } else {
                    // The last entry drawn has no successor drawn, so its segment has zero length
                    // and sits on its own point.
                    lineBuffer[2] = lineBuffer[0]
                    lineBuffer[3] = lineBuffer[1]
                }

                // Converts the buffer from chart values to pixels in place.
                trans.pointValuesToPixel(lineBuffer)

                // Stops once a segment starts right of the content area; a segment that ends left
                // of it is only skipped.
                if (!mViewPortHandler.isInBoundsRight(lineBuffer[0])) break
                if (!mViewPortHandler.isInBoundsLeft(lineBuffer[2])) continue
                // Draws when the start is not above the content top or the end is not below the
                // content bottom.
                if (mViewPortHandler.isInBoundsTop(lineBuffer[1])
                    || mViewPortHandler.isInBoundsBottom(lineBuffer[3])
                ) {
                    // Each segment takes the colour of its starting entry.
                    mRenderPaint.color = dataSet.getColor(j)

                    canvas.drawLines(lineBuffer, 0, numValues, mRenderPaint)
                }
            }
        } else { // only one color per dataSet
            // numValues counts points, two floats each; when the buffer is too small it is
            // replaced with one of twice the needed length.
            val numValues = dataSize * pointsPerEntryPair
            if (lineBuffer.size < maxOf(numValues, pointsPerEntryPair) * 2)
                lineBuffer = FloatArray(maxOf(numValues, pointsPerEntryPair) * 4)
            // Nothing is drawn if the first visible entry is missing.
            if (dataSet.getEntryForIndex(mXBounds.min) != null) {
                var j = 0
                val maxRange = mXBounds.range + mXBounds.min
                for (x in mXBounds.min..maxRange) {
                    // The segment written for x runs from entry x - 1 to entry x; x == 0 pairs
                    // entry 0 with itself, a zero-length segment.
                    val e = dataSet.getEntryForIndex(if (x == 0) 0 else (x - 1)) ?: continue
                    val e1 = dataSet.getEntryForIndex(x) ?: continue

                    lineBuffer[j++] = e.x
                    lineBuffer[j++] = e.y * phaseY
                    // Stepped mode inserts the corner at (next x, previous y) twice, splitting the
                    // pair into a horizontal and a vertical segment.
                    if (isDrawSteppedEnabled) {
                        lineBuffer[j++] = e1.x
                        lineBuffer[j++] = e.y * phaseY
                        lineBuffer[j++] = e1.x
                        lineBuffer[j++] = e.y * phaseY
                    }
                    lineBuffer[j++] = e1.x
                    lineBuffer[j++] = e1.y * phaseY
                }
                // j counts the floats written; 0 means every entry was skipped.
                if (j > 0) {
                    trans.pointValuesToPixel(lineBuffer)
                    // Floats written for range + 1 segments, at least one pair's worth: 4 per
                    // linear segment, 8 per stepped.
                    val size = maxOf((mXBounds.range + 1)* pointsPerEntryPair, pointsPerEntryPair) * 2
                    mRenderPaint.color = dataSet.color
                    // Each visible entry after the last one with data removes its segment's
                    // floats, 4 linear or 8 stepped. Example: linear, mXBounds.range + 1 = 7 gives
                    // size 28; with trailingEmpty 2 that leaves 20 floats. The line then ends at
                    // entry 4, the last one before the gap. A negative result draws nothing.
                    val drawOffset = size - maxOf(maxRange - (dataSize - trailingEmpty - 1), 0) * pointsPerEntryPair * 2
                    if (drawOffset >= 0) {
                        canvas.drawLines(
                            lineBuffer, 0, drawOffset, mRenderPaint
                        )
                    }
                }
            }

        }

        // Clears the shared paint's path effect so later draws with it carry none.
        mRenderPaint.pathEffect = null
    }

    /**
     * Fills under the line in chunks of up to 128 entries, each chunk a separate closed path drawn
     * with the set's fill drawable or, without one, its fill colour and alpha. Neighbouring chunks
     * share their boundary entry, so the filled area is continuous. Example: bounds 0 to 300 give
     * chunks 0 to 128, 128 to 256 and 256 to 300; the next start, 384, exceeds its end and the
     * loop stops.
     */
    override fun drawLinearFill(
        canvas: Canvas,
        dataSet: ILineDataSet,
        trans: Transformer,
        bounds: BarLineScatterCandleBubbleRenderer.XBounds
    ) {
        // Reuses the renderer's shared path object; buildLinePath resets it before each chunk.
        val filled = mGenerateFilledPathBuffer
        val startIndex = bounds.min
        val endIndex = startIndex + bounds.range
        val dataSize = dataSet.entryCount
        var curStartIndex: Int
        var curEndIndex: Int
        var i = 0
        do {
            curStartIndex = startIndex + i * 128
            curEndIndex = curStartIndex + 128
            if (curEndIndex > endIndex) {
                curEndIndex = endIndex
            }
            // Clamps each chunk to the last entry before the gap. Example: 7 entries with
            // trailingEmpty 2 end at index 4. When the first entry lacks data this is -1 and
            // nothing is filled, as no line or circle is drawn.
            val realEndIndex = dataSize - trailingEmpty - 1
            if (curEndIndex > realEndIndex) {
                curEndIndex = realEndIndex
            }

            if (curStartIndex <= curEndIndex) {
                buildLinePath(dataSet, curStartIndex, curEndIndex, filled)

                // The path is built in chart values and converted to pixels here.
                trans.pathValueToPixel(filled)
                val drawable = dataSet.fillDrawable

                if (drawable != null) {
                    drawFilledPath(canvas, filled, drawable)
                } else {
                    drawFilledPath(
                        canvas, filled, dataSet.fillColor,
                        dataSet.fillAlpha
                    )
                }
            }
            i++
        } while (curStartIndex <= curEndIndex)
    }

    /**
     * Builds a closed outline for entries startIndex to endIndex: up from the fill line to the
     * first entry, through each entry (with a horizontal step first in stepped mode), then back
     * down to the fill line. fillMin comes from the set's fill formatter in chart values, and
     * every y is scaled by the animation phase.
     */
    private fun buildLinePath(dataSet: ILineDataSet, startIndex: Int, endIndex: Int, filled: Path) {
        val phaseY: Float
        val isDrawSteppedEnabled = dataSet.mode === LineDataSet.Mode.STEPPED
        val fillMin = dataSet.fillFormatter.getFillLinePosition(dataSet, mChart)
        phaseY = mAnimator.phaseY

        filled.reset()

        var entry: Entry
        entry = dataSet.getEntryForIndex(startIndex)
        filled.moveTo(entry.x, fillMin)
        filled.lineTo(entry.x, entry.y * phaseY)

        var currentEntry: Entry? = null
        for (x in startIndex + 1..endIndex) {
            currentEntry = dataSet.getEntryForIndex(x)

            if (isDrawSteppedEnabled) {
                filled.lineTo(currentEntry!!.x, entry.y * phaseY)
            }

            filled.lineTo(currentEntry!!.x, currentEntry.y * phaseY)
            entry = currentEntry
        }

        // close up
        if (currentEntry != null) {
            // Reached only with two or more entries; when startIndex equals endIndex only the
            // upward edge exists and close() returns along it, enclosing no area.
            filled.lineTo(currentEntry.x, fillMin)
        }

        filled.close()
    }

    /**
     * For each highlight, finds the entry at its x and y, records that point's pixel position on
     * the highlight and draws the highlight lines through it. Entries without data get neither.
     */
    override fun drawHighlighted(c: Canvas, indices: Array<out Highlight>) {
        val lineData = mChart.lineData

        for (high in indices) {
            val set = lineData.getDataSetByIndex(high.dataSetIndex)

            if (set == null || !set.isHighlightEnabled) continue
            val e = set.getEntryForXValue(high.x, high.y)
            // A highlight that finds no entry ends the method, so later highlights in the array
            // are not drawn either.
            val curDataEntry = e as StudyDataEntry? ?: return

            // Skips entries outside the set's currently visible x range.
            if (!isInBoundsX(e, set))
                continue

            if (!curDataEntry.hasData) {
                continue
            }

            val trans = mChart.getTransformer(set.axisDependency)

            val x = e.x
            val y = e.y
            // y is scaled by the animation phase to match where the line is drawn.
            val pix = trans.getPixelForValues(x, y * mAnimator.phaseY)

            high.setDraw(pix.x.toFloat(), pix.y.toFloat())

            // draw the lines
            drawHighlightLines(c, pix.x.toFloat(), pix.y.toFloat(), set)
        }
    }

    /**
     * BITMAP BUFFER FOR FASTER CIRCLES
     */
    private inner class DataSetImageCache {
        /**
         * One bitmap per circle colour; the array is null until the first resizeIfNeeded call.
         */
        private var circleBitmaps: Array<Bitmap?>? = null
        private val circlePath = Path()

        /**
         * Returns true when the array is first created or the set's circle colour count changed;
         * the array is then all null and renderBitmaps must fill it before getBitmap is used. A
         * radius or colour change that keeps the same count does not trigger a rebuild.
         */
        fun resizeIfNeeded(dataSet: ILineDataSet): Boolean {
            var recreate = false

            val requiredBitmapCount = dataSet.circleColorCount

            if (circleBitmaps == null) {
                circleBitmaps = arrayOfNulls<Bitmap>(requiredBitmapCount)
                recreate = true
            } else if (circleBitmaps!!.size != requiredBitmapCount) {
                circleBitmaps = arrayOfNulls<Bitmap>(requiredBitmapCount)
                recreate = true
            }

            return recreate
        }

        fun renderBitmaps(dataSet: ILineDataSet, hasBorder: Boolean, transparentBorderHack: Boolean) {
            val colorCount = dataSet.circleColorCount
            val circleRadius = dataSet.circleRadius
            val holeRadius = dataSet.circleHoleRadius

            for (buffer in 0 until colorCount) {
                val config = Bitmap.Config.ARGB_4444
                // Side length is 2.1 times the radius, truncated: a radius of 10 gives 21 px,
                // slightly more than the 20 px diameter drawn around (radius, radius).
                val newSize = (circleRadius * 2.1).toInt()
                val bitmap = Bitmap.createBitmap(newSize, newSize, config)
                val canvas = Canvas(bitmap)
                circleBitmaps!![buffer] = bitmap

                val renderPaint = this@StudyDataRenderer.mRenderPaint
                renderPaint.color = dataSet.getCircleColor(buffer)

                // The outer circle runs clockwise and the hole counter-clockwise, so under the
                // path's default winding fill the hole stays unpainted and whatever lies beneath
                // shows through it.
                if (transparentBorderHack) {
                    circlePath.reset()
                    circlePath.addCircle(
                        circleRadius.toFloat(), circleRadius.toFloat(),
                        circleRadius.toFloat(), Path.Direction.CW
                    )
                    circlePath.addCircle(
                        circleRadius.toFloat(), circleRadius.toFloat(),
                        holeRadius.toFloat(), Path.Direction.CCW
                    )
                    canvas.drawPath(circlePath,
                        this@StudyDataRenderer.mRenderPaint
                    )
                } else {
                    canvas.drawCircle(
                        circleRadius.toFloat(), circleRadius.toFloat(),
                        circleRadius.toFloat(),
                        this@StudyDataRenderer.mRenderPaint
                    )

                    // Paints the hole with mCirclePaintInner, whose colour drawCircles sets before
                    // rendering.
                    if (hasBorder) {
                        canvas.drawCircle(
                            circleRadius.toFloat(), circleRadius.toFloat(),
                            holeRadius.toFloat(), this@StudyDataRenderer.mCirclePaintInner
                        )
                    }
                }
            }
        }

        fun getBitmap(index: Int): Bitmap? {
            // Colours repeat by entry index: with 3 bitmaps, entry 4 uses bitmap 1.
            return circleBitmaps!![index % circleBitmaps!!.size]
        }
    }

    /**
     * Reused for each circle's pixel conversion, so no array is allocated per entry.
     */
    private val tmpPoint = FloatArray(2)
    /**
     * One bitmap cache per data set, looked up by the set's equals and hashCode.
     */
    private val imageCaches = HashMap<IDataSet<*>, DataSetImageCache>()

    override fun drawCircles(c: Canvas) {
        mRenderPaint.style = Paint.Style.FILL

        val phaseY = mAnimator.phaseY
        var pt = tmpPoint
        pt[0] = 0f
        pt[1] = 0f

        val dataSets = mChart.lineData.dataSets

        for (i in dataSets.indices) {
            val dataSet = dataSets[i]
            // Sets that are hidden, have circles turned off or have no entries are skipped.
            if (!dataSet.isVisible || !dataSet.isDrawCirclesEnabled || dataSet.entryCount == 0) continue
            mCirclePaintInner.color = dataSet.circleHoleColor

            val trans = mChart.getTransformer(dataSet.axisDependency)
            mXBounds.set(chart, dataSet)
            val circleRadius = dataSet.circleRadius
            val circleHoleRadius = dataSet.circleHoleRadius
            // The hole is drawn only when enabled and its radius lies strictly between 0 and the
            // circle radius.
            val drawCircleHole =
                (dataSet.isDrawCircleHoleEnabled && circleHoleRadius < circleRadius && circleHoleRadius > 0f)
            // When the hole colour equals 1122867, the hole is cut out of the bitmap instead of
            // painted.
            val drawTransparentCircleHole =
                (drawCircleHole && dataSet.circleHoleColor == 1122867)

            val imageCache: DataSetImageCache?
            if (imageCaches.containsKey(dataSet)) {
                imageCache = imageCaches[dataSet]
            } else {
                imageCache = DataSetImageCache()
                imageCaches[dataSet] = imageCache
            }
            // Bitmaps are rendered only on first use or after the colour count changes; later
            // calls only stamp them.
            if (imageCache!!.resizeIfNeeded(dataSet)) {
                imageCache.renderBitmaps(
                    dataSet, drawCircleHole,
                    drawTransparentCircleHole
                )
            }
            val max = mXBounds.range + mXBounds.min
            for (j in mXBounds.min..max) {
                // Stops at a missing entry or at the first entry without data, so circles end
                // where the line ends.
                val e = dataSet.getEntryForIndex(j) ?: break
                val curEntry = e as StudyDataEntry
                if (!curEntry.hasData) {
                    break
                }
                pt[0] = curEntry.x
                pt[1] = curEntry.y * phaseY
                trans.pointValuesToPixel(pt)

                // Past the right edge no later entry can be visible; an entry left of the content
                // or outside it vertically is only skipped.
                if (!mViewPortHandler.isInBoundsRight(pt[0]))
                    break

                if (!mViewPortHandler.isInBoundsLeft(pt[0])
                    || !mViewPortHandler.isInBoundsY(pt[1])
                ) continue

                val circleBitmap = imageCache.getBitmap(j)

                if (circleBitmap != null) {
                    // Offsets by the radius so the bitmap's centre lands on the point.
                    c.drawBitmap(
                        circleBitmap, pt[0] - circleRadius, pt[1] - circleRadius,
                        null
                    )
                }
            }
        }
    }

    companion object
}
