/*
 * Lets a view be told whether querying is supported and whether comments exist.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.video

interface IQueryAction {
    /**
     * 是否支持查询充能
     */
    fun setSupportQuery(supportQuery: Boolean, hasComment: Boolean = false)
}
