/*
 * Holds one dream record's picture URL, its start date as text and a list of special dates, all
 * nullable.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.util.Date

data class DreamRecord(
    var pictureUrl: String? = null,
    //梦境开始日期
    var startDate: String? = null,
    //特殊时间，记录关键点日期和灵感日期
    var specialDates: List<Date>? = null
)
