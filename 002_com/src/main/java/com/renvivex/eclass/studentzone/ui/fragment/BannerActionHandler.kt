/*
 * Handles a banner action by setting the fragment's drawer to the standard drawer width, then
 * opening the books drawer through a BooksDrawerOpener.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.widget.BannerView

internal class BannerActionHandler(val fragment: WrongQuestionsFragment) : (BannerView.Action) -> Unit {
    override fun invoke(it: BannerView.Action) {
        fragment.setDrawerWidth(fragment.resources.getDimensionPixelSize(R.dimen.drawer_width),
                BooksDrawerOpener(this))
    }

}
