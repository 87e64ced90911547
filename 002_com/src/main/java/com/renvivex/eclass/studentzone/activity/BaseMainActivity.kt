package com.renvivex.eclass.studentzone.activity

import android.support.v4.widget.DrawerLayout
import android.view.ViewGroup
import com.renvivex.eclass.studentzone.base.R
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.NavigationView

/**
 * The main screen's frame: the tab navigation at the start, the tab's fragment in R.id.container
 * and, at the end, the drawer whose R.id.drawer_container the tab fragments fill (BaseFragment).
 */
abstract class BaseMainActivity : StudentBaseActivity() {

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var drawerContent: ViewGroup

    fun initLayout() {
        setContentView(R.layout.activity_base_main)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation_view)
        drawerContent = findViewById(R.id.drawer_content)
    }
}
