/*
 * Declares the wrong-set feature: an embeddable fragment and an opener keyed by enWareId, subject
 * and title.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context
import android.support.v4.app.Fragment

interface IWrongSet {
    fun getFragment(): Fragment

    fun openWrongSet(context: Context, enWareId: String, subject: String, title: String)

}
