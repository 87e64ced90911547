/*
 * Inflates full-size overlay views for request states: an error view with a tip, an icon and a
 * reload action, and a loading view. Each view gets a fixed content description that the
 * FrameLayout extensions search for, so that they do not add a second copy.
 */
package com.renvivex.eclass.studentzone.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.R

object DefaultNetworkRequestViewPerform {

    fun buildNetworkErrorView(context: Context, callback: () -> Unit): View {
        return buildErrorView(context, R.string.network_error, R.drawable.ic_network_error, callback)
    }

    fun buildLoadErrorView(context: Context, callback: () -> Unit): View {
        return buildErrorView(context, R.string.load_error, R.drawable.ic_network_error, callback)
    }

    private fun buildErrorView(context: Context, tips: Int, image: Int, function: () -> Unit): View {
        val rootView = View.inflate(context, R.layout.request_error_layout, null)
        val tipsTextView = rootView.findViewById<TextView>(R.id.text_view_tips)
        tipsTextView.setText(tips)
        // Places the icon in the top slot, above the tip text.
        tipsTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,image,0,0)
        // MATCH_PARENT frame params make the overlay cover the whole FrameLayout it is added to.
        rootView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootView.findViewById<TextView>(R.id.text_view_reload).setOnClickListener {
            function()
        }
        // Must match the text that addNetworkErrorView and addLoadErrorView search for, or a
        // second error view gets added.
        rootView.contentDescription = "NetworkRequestErrorView"
        return rootView
    }

    fun buildLoadingView(context: Context): View {
        val rootView  = View.inflate(context, R.layout.request_loading_layout, null)
        rootView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Returning true consumes every touch, so views under the loading overlay receive no input
        // while it is shown.
        rootView.setOnTouchListener { _, _ -> true }
        rootView.contentDescription = "NetworkRequestLoadingView"
        return rootView
    }
}
