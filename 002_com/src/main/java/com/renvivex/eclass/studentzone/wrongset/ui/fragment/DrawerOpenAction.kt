/*
 * Puts the fragment's booksDrawer into the drawer container and opens the drawer from the end
 * side, reaching the fragment through the BannerActionHandler.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import android.view.Gravity

class DrawerOpenAction(private val handler: BannerActionHandler) : () -> Unit {
    override fun invoke() {
        // Clearing first leaves booksDrawer as the container's only child.
        handler.fragment.drawerContainer.removeAllViews()
        handler.fragment.drawerContainer.addView(handler.fragment.booksDrawer)
        handler.fragment.drawerLayout?.openDrawer(
            Gravity.END
        )
    }
}
