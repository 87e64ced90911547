/*
 * Holds a lesson's interaction data as two lists. One gives activity values per time slot. The
 * other gives radar scores, and each Radar breaks its score down by sub-type in includes. All
 * fields are mutable and default to empty or zero.
 */
package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 课堂互动雷达图数据模型
 */

class InteractionRadar {

    class Radar {
        /* 雷达类型代码 */
        var code: String = ""
        /* 雷达得分 */
        var value: Int = 0
        /* 雷达类型名称，例如“发言” */
        var name: String = ""
        /* 当前雷达下包含的类型，以发言为例可能包含“主动发言”，”被动发言“ 两个类型 */
        var includes: List<IncludeItem> = mutableListOf()

        class IncludeItem {
            // Unlike Radar, code and name here are nullable and default to null, so readers must
            // handle null.
            var code: String? = null
            /*  类型名，例如”主动发言“ */
            var name: String? = null
            /* 当前类型的得分 */
            var value: Int = 0
        }
    }

    class ActiveInfo {
        /* 互动度的时间段 ，对应课程中时间段 */
        var belongTime: Int = 0
        /* 互动度数值 */
        var activeNum: Int = 0
    }

    /* 课程互动度 */
    var activeInfo: List<ActiveInfo> = mutableListOf()
    /* 课程互动雷达 */
    var radar: List<Radar> = mutableListOf()

}
