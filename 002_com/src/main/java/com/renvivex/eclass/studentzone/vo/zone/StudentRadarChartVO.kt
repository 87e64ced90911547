/*
 * Radar chart data with dimension labels, colors and nested value lists, all initially empty.
 */
package com.renvivex.eclass.studentzone.vo.zone

class StudentRadarChartVO {
    var dimensions = listOf<String>()
    var colors = listOf<Int>()
    var values = listOf<List<Int>>()
}
