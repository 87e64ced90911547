/*
 * Pairs an eagerly built radar chart with per-dimension details, which start as an empty list.
 */
package com.renvivex.eclass.studentzone.vo.zone

class SubjectSituationVO {
    /**
     * Icon, background, text color and level text for one dimension.
     */
    class DimensionDetailsVO {
        var icRes = 0
        var bgRes = 0
        var textColor = 0
        var levelOutline: String = ""
        var levelDetails = ""
    }

    val chartVO: StudentRadarChartVO = StudentRadarChartVO()

    var dimensionDetailsVOs: List<DimensionDetailsVO> =
        emptyList()

}
