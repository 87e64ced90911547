/*
 * Gives StaggeredGridLayoutManager.LayoutParams a short alias, which the drawer's item decoration
 * uses.
 */
@file:JvmName("StudyTaskDrawerKt")

package com.renvivex.eclass.studentzone.ui.widget

import android.support.v7.widget.StaggeredGridLayoutManager

typealias StaggeredGridLayoutParams = StaggeredGridLayoutManager.LayoutParams
