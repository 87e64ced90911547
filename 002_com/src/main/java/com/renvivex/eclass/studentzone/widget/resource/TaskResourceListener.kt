/*
 * Callback a resource view uses to report that its window was closed.
 */
package com.renvivex.eclass.studentzone.widget.resource

interface TaskResourceListener {

    fun onCloseWin()
}
