/*
 * Scroll helpers for ScrollView: they bring a nested child to the top edge, or go to either end,
 * optionally posted to run later.
 */
@file:JvmName("ScrollViewKt")

package com.lantara.xizhi_course.business.questionreview.view

import android.view.View
import android.widget.ScrollView

fun ScrollView.scrollChildToTopAsync(view: View, delay: Long = 0, smoothScroll: Boolean) {
    postDelayed({ scrollChildToTop(view, smoothScroll = smoothScroll) }, delay)
}

fun ScrollView.scrollChildToTop(view: View, smoothScroll: Boolean = false) {
    // Summing tops up to the ScrollView's direct child gives the view's offset inside the
    // ScrollView, and subtracting paddingTop puts it at the top edge. For example, tops of 40 and
    // 16 with a padding of 16 give 40.
    val targetY = getTopRecursion(this, view) - paddingTop
    if (smoothScroll) this.smoothScrollTo(0, targetY) else scrollTo(0, targetY)
}

// 累加view及其父view的top，直到遇到ScrollView为止
private fun getTopRecursion(scrollView: ScrollView, view: View): Int {
    var currentView = view
    var top = currentView.top
    while (currentView.parent !is ScrollView && currentView.parent is View) {
        currentView = currentView.parent as View
        top += currentView.top
    }
    return top
}

fun ScrollView.scrollToTop() {
    this.scrollTo(0, 0)
}

fun ScrollView.scrollToBottom() {
    this.fullScroll(ScrollView.FOCUS_DOWN)
}

fun ScrollView.scrollToBottomAsync(delay: Long = 0) {
    this.postDelayed({
        this.fullScroll(ScrollView.FOCUS_DOWN)
    }, delay)
}
