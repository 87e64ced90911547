/*
 * Contract for a component that redraws its preview when asked.
 */
package com.renvivex.eclass.studentzone.ui.board

interface IPreview {
    fun refreshPreview()
}
