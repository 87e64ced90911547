/*
 * Callback interface that reports either a selected item position or a cleared selection.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart

interface InterfOnLineChartItemSelect {
    fun onSelectionCleared()
    fun onItemSelected(position: Int)
}
