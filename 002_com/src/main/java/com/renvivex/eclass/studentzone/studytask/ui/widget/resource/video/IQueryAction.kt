/*
 * Callback that reports whether a query succeeded and whether its result was empty.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.resource.video

interface IQueryAction {
    fun onQuery(isSuccess: Boolean, isEmpty: Boolean)
}
