/*
 * Banner handler that ignores the action value. It asks the fragment to set the drawer to the
 * drawer_width dimension and passes along a DrawerOpenAction built from this handler.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.wrongset.R

class BannerActionHandler(
    val fragment: WrongQuestionsFragment
) : (BannerView.Action) -> Unit {
    override fun invoke(action: BannerView.Action) {
        fragment.setDrawerWidth(
            fragment.resources.getDimensionPixelSize(R.dimen.drawer_width),
            DrawerOpenAction(this)
        )
    }
}
