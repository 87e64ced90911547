/*
 * Click listener that ignores the clicked view. It sets the drawer to drawer_width_bigger and
 * hands setDrawerWidth a TreeDrawerOpenAction built from itself.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.view.View
import com.renvivex.eclass.studentzone.wrongset.R

class TreeButtonClickListener(val fragment: WrongQuestionsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.setDrawerWidth(
            fragment.resources.getDimensionPixelSize(R.dimen.drawer_width_bigger),
            TreeDrawerOpenAction(this)
        )
    }
}
