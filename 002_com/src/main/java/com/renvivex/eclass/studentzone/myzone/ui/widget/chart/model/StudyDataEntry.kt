package com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model

import com.github.mikephil.charting.data.Entry

/**
 * Chart entry that also carries the study counts and labels of one point.
 */
class StudyDataEntry(
    private var index: Float,
    private val value: Float,
    var hasData: Boolean = true,
    var dateLabel: String = ""
) : Entry(index, value) {
    private var questionNum = 0

    private var materialNum = 0

    private var interactionNum = 0

    fun setQuestionNum(num: Int) {
        this.questionNum = num
    }

    fun getQuestionNum() = this.questionNum

    fun setMaterialNum(num: Int) {
        this.materialNum = num
    }

    fun getMaterialNum() = this.materialNum

    fun setInteractionNum(num: Int) {
        this.interactionNum = num
    }

    fun getInteractionNum() = this.interactionNum

    var dateInfo = ""

    override fun toString(): String {
        return "StudyDataEntry(index=$index, _value=$value, hasData=$hasData, dateLabel='$dateLabel', questionNum=$questionNum, materialNum=$materialNum, interactionNum=$interactionNum, dateInfo='$dateInfo')"
    }

    /**
     * Only index, value, hasData and dateLabel take part. Entries that differ only in their counts
     * or dateInfo compare equal, and hashCode uses the same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StudyDataEntry) return false

        // Float.compareTo gives a total order, so NaN equals NaN and 0.0f differs from -0.0f.
        // Plain == would treat both cases the other way.
        if (index.compareTo(other.index) != 0) return false

        if (value.compareTo(other.value) != 0) return false

        if (hasData != other.hasData) return false

        if (dateLabel != other.dateLabel) return false

        return true
    }

    /**
     * Mixes the same fields as equals with the usual 31 multiplier, so equal entries hash alike.
     */
    override fun hashCode(): Int {
        var result = index.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (hasData) 1 else 0)
        result = 31 * result + dateLabel.hashCode()
        return result
    }
}
