/*
 * Holds radar-chart dimension labels, colors and rows of Int values, all empty at first.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class StudentRadarChartVO {

    var dimensions: List<String> = emptyList()

    var colors: List<Int> = emptyList()

    var values: List<List<Int>> = emptyList()
}
