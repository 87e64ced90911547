/*
 * Line-chart entry whose x and y can also be read and set as index and value, with a hasData flag
 * and per-point study counts and date text attached. The study renderer casts every entry to this
 * type and stops drawing a line at the first entry whose hasData is false.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model

import com.github.mikephil.charting.data.Entry

/**
 * Chart entry that also carries the study counts and labels of one point.
 */
class StudyDataEntry(
    index: Float,
    value: Float,
    var hasData: Boolean = true,
    var dateLabel: String = ""
) : Entry(index, value) {
    /** The entry's x: its position on the chart. */
    var index: Float
        get() = x
        set(index) { x = index }

    /** The entry's y: the value the chart draws. */
    var value: Float
        get() = y
        set(value) { y = value }

    /**
     * The three counts and dateInfo are not constructor parameters; they start at 0 or empty and
     * are set afterwards.
     */
    var questionNum = 0

    var materialNum = 0

    var interactionNum = 0

    var dateInfo = ""

    override fun toString(): String {
        return "StudyDataEntry(index=$index, _value=$value, hasData=$hasData, dateLabel='$dateLabel', questionNum=$questionNum, materialNum=$materialNum, interactionNum=$interactionNum, dateInfo='$dateInfo')"
    }

    /**
     * Only index, value, hasData and dateLabel decide equality, so entries that differ only in the
     * counts or dateInfo are equal; hashCode mixes the same four fields to stay consistent with
     * this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StudyDataEntry) return false

        if (index.compareTo(other.index) != 0) return false

        if (value.compareTo(other.value) != 0) return false

        if (hasData != other.hasData) return false

        if (dateLabel != other.dateLabel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (hasData) 1 else 0)
        result = 31 * result + dateLabel.hashCode()
        return result
    }
}
