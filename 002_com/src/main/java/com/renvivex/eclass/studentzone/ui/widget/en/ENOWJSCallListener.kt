/*
 * Callback interface passing an integer action type with a string payload.
 */
package com.renvivex.eclass.studentzone.ui.widget.en

interface ENOWJSCallListener {
    fun sendAction(type: Int, data: String)
}
