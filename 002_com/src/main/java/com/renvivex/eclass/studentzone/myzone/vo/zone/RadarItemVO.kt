/*
 * Data class pairing a code and a name with an Int value that defaults to 0.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

data class RadarItemVO(
    var code: String,

    var name: String,

    var value: Int = 0
)
