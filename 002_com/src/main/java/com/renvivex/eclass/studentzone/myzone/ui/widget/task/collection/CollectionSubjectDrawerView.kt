/*
 * Inflates its own drawer layout and gives the list in it a vertical LinearLayoutManager. Setters
 * store a DrawerLayout and a confirm listener passed in from outside, next to a
 * CollectionViewModel obtained through viewModelDelegate.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.task.collection

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel

import kotlinx.android.synthetic.main.layout_collection_subject_drawer.view.*

class CollectionSubjectDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Declares no methods, unlike the listener of the same name in CollectionFilterDrawerView, so
    // the two types cannot stand in for each other.
    interface OnFilterConfirmListener

    companion object

    private val collectionViewModel by viewModelDelegate(CollectionViewModel::class)
    private var drawerLayout: DrawerLayout? = null
    private var commitListener: OnFilterConfirmListener? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_collection_subject_drawer, this, true)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // A LinearLayoutManager built from only a context lays items out in one vertical column.
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    // The parameter is nullable, so passing null clears the stored reference.
    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    fun setCommitFilterListener(callBack: OnFilterConfirmListener) {
        commitListener = callBack
    }
}
