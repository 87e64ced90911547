/*
 * Listens to a drawer, but its opened and closed callbacks have empty bodies.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.support.v4.widget.DrawerLayout
import android.view.View

class CooperationDrawerListener : DrawerLayout.SimpleDrawerListener() {
    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(view: View) {
    }
}
