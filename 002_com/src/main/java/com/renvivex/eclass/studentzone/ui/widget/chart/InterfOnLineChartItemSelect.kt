/*
 * Callback for a line chart that reports a selected point index, or that nothing is selected.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart

interface InterfOnLineChartItemSelect {
    fun onItemSelect(index: Int)
    fun onNothingSelected()
}
