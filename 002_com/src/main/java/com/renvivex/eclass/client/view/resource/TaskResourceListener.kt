/*
 * Callback contract with a single hook for closing a window.
 */
package com.renvivex.eclass.client.view.resource

interface TaskResourceListener {
    fun onCloseWin()
}
