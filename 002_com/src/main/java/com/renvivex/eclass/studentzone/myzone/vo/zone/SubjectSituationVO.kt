/*
 * Pairs a radar chart object that is never replaced with a list of per-dimension detail entries.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class SubjectSituationVO {

    val chartVO = StudentRadarChartVO()

    var dimensionDetailsVOs: List<DimensionDetailsVO> = emptyList()

    /**
     * Detail entry of Int resource and color fields plus outline and detail text.
     */
    class DimensionDetailsVO {

        var icRes: Int = 0

        var bgRes: Int = 0

        var textColor: Int = 0

        var levelOutline: String = ""

        var levelDetails: String = ""
    }
}
