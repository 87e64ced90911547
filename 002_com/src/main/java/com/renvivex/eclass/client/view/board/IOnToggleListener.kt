/*
 * Single-method callback that receives a View when onToggle is invoked.
 */
package com.renvivex.eclass.client.view.board

import android.view.View

interface IOnToggleListener {
    fun onToggle(v: View)
}
