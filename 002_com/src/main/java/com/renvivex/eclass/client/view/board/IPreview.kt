/*
 * Declares a single preview action for implementers.
 */
package com.renvivex.eclass.client.view.board

interface IPreview {

    fun preview()

}
