/*
 * On click, sets the drawer to the larger drawer width and passes a ChaptersDrawerOpener, which
 * shows the chapter tree for the current page.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.view.View

import com.renvivex.eclass.studentzone.R

internal class ChaptersDrawerClickListener(val fragment: WrongQuestionsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.setDrawerWidth(fragment.resources.getDimensionPixelSize(R.dimen.drawer_width_bigger),
                ChaptersDrawerOpener(this))
    }
}
