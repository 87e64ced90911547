/*
 * Fills the shared drawer container with the chapter tree that matches the current pager page,
 * then opens the drawer from the end side.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager

import com.renvivex.eclass.studentzone.R

/**
 * 按当前页显示对应的章节树并打开右侧抽屉
 */
internal class ChaptersDrawerOpener(private val listener: ChaptersDrawerClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.drawerContainer.removeAllViews()
        // Page 0 uses the wrong-question chapters and page 1 the grasped ones; any other index
        // leaves the container empty but still opens the drawer.
        when (listener.fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
            0 -> listener.fragment.drawerContainer.addView(listener.fragment.wrongChaptersDrawer?.treeView)
            1 -> listener.fragment.drawerContainer.addView(listener.fragment.graspChaptersDrawer?.treeView)
        }
        listener.fragment.drawerLayout?.openDrawer(GravityCompat.END)
    }
}
