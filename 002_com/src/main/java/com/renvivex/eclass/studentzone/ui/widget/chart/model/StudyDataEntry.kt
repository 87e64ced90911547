/*
 * Holds one chart point of study data. The x position and value are passed to the library Entry,
 * and hasData, a date label and three counts are carried along for display. Equality and hashing
 * use only index, value, hasData and dateLabel, so two entries that differ only in counts or
 * dateInfo compare equal.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart.model

import com.github.mikephil.charting.data.Entry

/**
 * 学习数据条目类
 * 用于存储和展示图表数据点信息
 *
 * @param index 数据索引
 * @param _value 数据值
 * @param hasData 是否有数据
 * @param dateLabel 日期标签
 * @constructor dateLabel-日期
 */
data class StudyDataEntry(
    var index: Float,
    private val _value: Float,
    var hasData: Boolean = true,
    var dateLabel: String = "",
) : Entry(index, _value) {

    // 互动数量
    var interactionNum: Int = 0

    //课件内容条数
    var materialNum: Int = 0

    // 题目数量
    var questionNum: Int = 0

    // 日期信息
    var dateInfo = ""

    /**
     * 获取当前的值
     */
    val value: Int
        get() = _value.toInt()

    override fun toString(): String {
        return "StudyDataEntry(index=$index, _value=$_value, hasData=$hasData, dateLabel='$dateLabel', " +
                "questionNum=$questionNum, materialNum=$materialNum, interactionNum=$interactionNum, " +
                "dateInfo='$dateInfo')"
    }

    override fun equals(other: Any?): Boolean {
        // 比较是否引用的同一个对象
        if (this === other) {
            return true
        }
        return if (other is StudyDataEntry) {
            // The counts and dateInfo are left out here, though toString prints them.
            index.compareTo(other.index) == 0 && _value.compareTo(other._value) == 0 &&
                    hasData == other.hasData && dateLabel == other.dateLabel
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // This hashes the same four fields that equals compares, so equal entries get equal
        // hashes.
        var result = index.hashCode()
        result = 31 * result + _value.hashCode()
        result = 31 * result + (if (hasData) 1 else 0)
        result = 31 * result + dateLabel.hashCode()
        return result
    }
}
