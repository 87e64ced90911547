/*
 * One radar dimension: code and name are required, and value defaults to zero.
 */
package com.renvivex.eclass.studentzone.vo.zone

data class RadarItemVO(
    var code: String,
    var name: String,
    var value: Int = 0
)
