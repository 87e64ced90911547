/*
 * Extensions that add request error and loading overlays to a FrameLayout and remove them. The add
 * functions check the content description so that only one overlay of each kind is added, while
 * the remove functions and hasErrorView look for the overlays' root view ids. Loading overlays are
 * counted per layout, so each addLoadingView needs a matching removeLoadingView before the view
 * goes, unless removal is forced.
 */
@file:JvmName("DefaultNetworkRequestViewPerformKt")

package com.renvivex.eclass.studentzone.common

import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.base.R
import java.util.WeakHashMap

/**
 * Pending loading view count for each FrameLayout.
 */
private val activeCounts = WeakHashMap<FrameLayout, Int>()

fun FrameLayout.addNetworkErrorView(callback: () -> Unit) {
    val views = ArrayList<View>()
    // Matches descendants whose content description contains the text, so an existing error view
    // of either kind blocks adding another, and the new callback is then dropped.
    findViewsWithText(views, "NetworkRequestErrorView", FrameLayout.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    if (views.size == 0) {
        addView(DefaultNetworkRequestViewPerform.buildNetworkErrorView(context, callback))
    }
}

fun FrameLayout.addLoadErrorView(callback: () -> Unit) {
    val views = ArrayList<View>()
    findViewsWithText(views, "NetworkRequestErrorView", FrameLayout.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    if (views.size == 0) {
        addView(DefaultNetworkRequestViewPerform.buildLoadErrorView(context, callback))
    }
}

/**
 * Removes only the first child with the error root id, and returns at once rather than iterate
 * over the shifted indices.
 */
fun FrameLayout.removeErrorView() {
    (0 until childCount).forEach {
        val view = getChildAt(it)
        if (view.id == R.id.request_error_root_view) {
            removeViewAt(it)
            return
        }
    }
}

fun FrameLayout.hasErrorView(): Boolean {
    (0 until childCount).forEach {
        val view = getChildAt(it)
        if (view.id == R.id.request_error_root_view) {
            return true
        }
    }
    return false
}

fun FrameLayout.addLoadingView() {
    // Counts every call, even when the check below adds no new view.
    activeCounts[this] = (activeCounts[this] ?: 0) + 1
    val views = ArrayList<View>()
    findViewsWithText(views, "NetworkRequestLoadingView", FrameLayout.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    if (views.size == 0) {
        addView(DefaultNetworkRequestViewPerform.buildLoadingView(context))
    }
}

fun FrameLayout.removeLoadingView(forceRemove:Boolean = false) {
    // The loading view stays until every pending addLoadingView call has been matched,
    // unless removal is forced
    if (forceRemove) {
        // Clears the count, so a later addLoadingView starts again from 1.
        activeCounts.remove(this)
    } else {
        // For example, two adds leave 2; the first remove leaves 1 and returns, and the second
        // leaves 0 and falls through to removal. With no count stored, the view is removed at
        // once.
        val count = activeCounts[this] ?: 0
        if (count > 0) {
            activeCounts[this] = count - 1
            if (count - 1 > 0) {
                return
            }
        }
    }
    (0 until childCount).forEach {
        val view = getChildAt(it)
        if (view.id == R.id.request_network_loading_view) {
            removeViewAt(it)
            return
        }
    }
}
