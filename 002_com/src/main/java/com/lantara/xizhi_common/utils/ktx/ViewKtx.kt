package com.lantara.xizhi_common.utils.ktx

import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.Utils
import com.lantara.xizhi_common.listeners.NoFastClickListener

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Shows the view when visible is true, else removes it from the layout. */
fun View.isVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** A click listener that ignores a click following the last one too fast (ClickUtil). */
fun View.setNoFastClick(onClick: (View) -> Unit) {
    setOnClickListener(object : NoFastClickListener() {
        override fun onNoFastClick(v: View) = onClick(v)
    })
}

fun getString(@StringRes id: Int): String = Utils.getApp().getString(id)

fun RecyclerView.smoothScrollToNext() {
    val manager = layoutManager as? LinearLayoutManager ?: return
    val next = manager.findFirstVisibleItemPosition() + 1
    if (next < (adapter?.itemCount ?: 0)) smoothScrollToPosition(next)
}

fun RecyclerView.smoothScrollToPrevious() {
    val manager = layoutManager as? LinearLayoutManager ?: return
    val previous = manager.findFirstVisibleItemPosition() - 1
    if (previous >= 0) smoothScrollToPosition(previous)
}
