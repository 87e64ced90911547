/*
 * Extension factories that create a ViewModelDelegate for use with by; the receiver only limits
 * where each one can be called. Only the Fragment version lets the caller choose fragment scope,
 * and it defaults to the activity.
 */
package com.renvivex.eclass.studentzone.common

import android.app.Dialog
import android.arch.lifecycle.ViewModel
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import kotlin.reflect.KClass

fun <T : ViewModel> FragmentActivity.viewModelDelegate(clazz: KClass<T>) =
    ViewModelDelegate(clazz, true)

fun <T : ViewModel> Dialog.viewModelDelegate(clazz: KClass<T>) =
    ViewModelDelegate(clazz, true)

fun <T : ViewModel> View.viewModelDelegate(clazz: KClass<T>) =
    ViewModelDelegate(clazz, true)

fun <T : ViewModel> Fragment.viewModelDelegate(
    clazz: KClass<T>,
    activityScoped: Boolean = true
) =
    ViewModelDelegate(clazz, activityScoped)
