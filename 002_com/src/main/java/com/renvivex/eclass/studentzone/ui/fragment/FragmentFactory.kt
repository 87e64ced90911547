package com.renvivex.eclass.studentzone.ui.fragment

import android.support.v4.app.Fragment
import com.renvivex.eclass.studentzone.router.Router

/**
 * The main screen's four tabs, each the fragment of its module's router (study tasks, wrong set,
 * my zone, notifications), made once and kept until clear(); a module without a router gives none.
 */
class FragmentFactory private constructor() {

    private val fragments = HashMap<Int, Fragment>()

    fun getFragment(index: Int): Fragment? {
        fragments[index]?.let { return it }
        val fragment = when (index) {
            0 -> Router.studyTask?.getFragment()
            1 -> Router.wrongSet?.getFragment()
            2 -> Router.myZone?.getFragment()
            3 -> Router.notification?.getFragment()
            else -> null
        }
        fragment?.let { fragments[index] = it }
        return fragment
    }

    fun hasFragment(index: Int): Boolean = fragments.containsKey(index)

    fun clear() {
        fragments.clear()
    }

    companion object {
        private val instance = FragmentFactory()

        fun getInstance(): FragmentFactory = instance
    }
}
