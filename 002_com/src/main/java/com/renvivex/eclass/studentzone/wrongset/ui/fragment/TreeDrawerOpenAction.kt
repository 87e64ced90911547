/*
 * Fills the drawer container with the chapter tree that matches the ViewPager's current page, then
 * opens the drawer from the end side.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.support.v4.view.ViewPager
import android.view.Gravity
import com.renvivex.eclass.studentzone.wrongset.R

class TreeDrawerOpenAction(private val listener: TreeButtonClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.drawerContainer.removeAllViews()
        // Page 0 shows wrongChaptersTree and page 1 shows masteredChaptersTree. Any other page
        // leaves the container empty after the clear above, yet the drawer still opens.
        when (listener.fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
            0 -> {
                listener.fragment.drawerContainer.addView(listener.fragment.wrongChaptersTree?.view)
            }
            1 -> {
                listener.fragment.drawerContainer.addView(listener.fragment.masteredChaptersTree?.view)
            }
            else -> {
            }
        }
        listener.fragment.drawerLayout?.openDrawer(
            Gravity.END
        )
    }
}
