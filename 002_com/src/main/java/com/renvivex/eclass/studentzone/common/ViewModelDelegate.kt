/*
 * A property delegate that lazily gets a ViewModel of modelClass from ViewModelProviders with the
 * shared ViewModelFactory, taking the owner from whatever object holds the property. Every
 * getValue overload leads into getOrCreateModel. That method stores the first result in model and
 * returns it on each later access, whichever receiver asks, so one delegate instance serves one
 * ViewModel for its whole life.
 */
package com.renvivex.eclass.studentzone.common

import android.app.Dialog
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.ContextThemeWrapper
import android.view.View
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class ViewModelDelegate<T : ViewModel>(private val modelClass: KClass<T>, private val activityScoped: Boolean) {

    private var model: T? = null

    operator fun getValue(thisRef: FragmentActivity, property: KProperty<*>): T {
        return getOrCreateModel(thisRef, null)
    }

    operator fun getValue(thisRef: Dialog, property: KProperty<*>): T {
        // The dialog's context is unwrapped one ContextThemeWrapper level and then cast to
        // FragmentActivity; a context that is neither fails with ClassCastException.
        val activity = if (thisRef.context is ContextThemeWrapper) {
            (thisRef.context as ContextThemeWrapper).baseContext
        } else {
            thisRef.context
        } as FragmentActivity
        return getOrCreateModel(activity, null)
    }

    operator fun getValue(thisRef: View, property: KProperty<*>): T {
        return getOrCreateModel(thisRef.context as FragmentActivity, null)
    }

    operator fun setValue(thisRef: View, property: KProperty<*>, model: T) {

    }

    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // activityScoped is read only here: true shares the host activity's ViewModel with other
        // fragments of that activity, and false scopes it to this fragment. A fragment with no
        // activity throws.
        return if (activityScoped) {
            getOrCreateModel(thisRef.activity ?: throw IllegalStateException("Activity must be as BaseActivity"), null)
        } else {
            getOrCreateModel(null, thisRef)
        }
    }

    /**
     * 返回已缓存的 ViewModel，否则按 activity 或 fragment 创建
     */
    private fun getOrCreateModel(activity: FragmentActivity?, fragment: Fragment?): T {
        // Once cached, the receiver passed in is ignored, so a delegate reused across owners keeps
        // returning the first owner's model.
        if (model != null) {
            return model!!
        }
        if (activity != null) {
            model = ViewModelProviders.of(activity, ViewModelFactory.getInstance())[modelClass.java]
        } else if (fragment != null) {
            model = ViewModelProviders.of(fragment, ViewModelFactory.getInstance())[modelClass.java]
        } else {
            throw IllegalStateException("Activity or Fragment is null! ")
        }
        return model!!
    }
}
