/*
 * Mutable palette entry pairing a color with selection, stroke flag, pen resource and widths.
 */
package com.renvivex.eclass.client.model

class ColorItem(
    var color: Int,
    var isSelected: Boolean = false,
    val needStroke: Boolean = false,
    var penResId: Int,
    var widthArray: Array<Int>,
)
