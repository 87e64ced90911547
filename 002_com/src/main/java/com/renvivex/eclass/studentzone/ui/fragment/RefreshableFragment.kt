/*
 * Base fragment whose subclasses must supply refresh().
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.support.v4.app.Fragment

abstract class RefreshableFragment : Fragment() {

    abstract fun refresh()
}
