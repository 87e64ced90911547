/*
 * Puts the books drawer view into the fragment's shared drawer container and opens the drawer from
 * the end side.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.support.v4.view.GravityCompat

/**
 * @description 右侧书籍列表
 *
 * 右侧筛选面板（书籍列表）
 */
internal class BooksDrawerOpener(private val listener: BannerActionHandler) : () -> Unit {
    override fun invoke() {
        // Clearing first avoids adding a view that already has a parent, and drops any chapter
        // tree left there.
        listener.fragment.drawerContainer.removeAllViews()
        listener.fragment.drawerContainer.addView(listener.fragment.questionsBooksDrawer)
        listener.fragment.drawerLayout?.openDrawer(GravityCompat.END)
    }
}
