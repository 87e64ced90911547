/*
 * Gives subclasses two helpers that fetch a ViewModel through the factory from
 * ViewModelFactory.getInstance(), scoped either to a single fragment or to an activity.
 */
package com.renvivex.eclass.studentzone.router

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory

open class BaseRouter {
    fun <T : ViewModel> getFragmentViewModel(fragment: Fragment, clazz: Class<T>): T {
        return ViewModelProviders.of(fragment, ViewModelFactory.getInstance()).get(clazz)
    }


    /**
     * Activity scope makes fragments of the same activity receive the same instance for a given
     * class.
     */
    fun <T : ViewModel> getActivityViewModel(fragmentActivity: FragmentActivity, clazz: Class<T>) =
        ViewModelProviders.of(fragmentActivity, ViewModelFactory.getInstance()).get(clazz)

}
