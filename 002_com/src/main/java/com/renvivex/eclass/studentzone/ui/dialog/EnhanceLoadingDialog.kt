/*
 * Shows a blocking progress dialog: a YellowProgressView spinner stacked above an optional
 * message, set as the custom view of the base widget AlertDialog with its actions hidden. The
 * message is fixed at construction and applied again on every show(). Back presses and outside
 * taps cannot close it, so the caller must call dismiss().
 */
package com.renvivex.eclass.studentzone.ui.dialog

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.widget.YellowProgressView
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog

/**
 * An empty message, the default, means only the spinner is shown.
 */
class EnhanceLoadingDialog(context: Context, private val message: String = "") {
    private val alertDialog: AlertDialog
    private val textViewLoading: TextView

    init {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        textViewLoading = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
            setTextColor(ResourcesCompat.getColor(resources, R.color.textPrimary, null))
        }

        // layout
        // loading
        linearLayout.addView(YellowProgressView(context), LinearLayout.LayoutParams(
                DensityUtil.dp2px(42.7f), DensityUtil.dp2px(42.7f)).apply {
            // dp2px converts the 42.7dp spinner size to pixels for the device density.
            gravity = Gravity.CENTER
        })
        // text
        linearLayout.addView(textViewLoading, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
            topMargin = DensityUtil.dp2px(21.3f)
        })

        alertDialog = AlertDialog.Builder(context).setCustomView(linearLayout).build()
        alertDialog.hideActions()
        // Cancel is turned off for the back key and for outside taps, so only dismiss() closes the
        // dialog.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }

    fun show() {
        // GONE rather than INVISIBLE, so the text and its 21.3dp top margin take no space.
        if (message.isEmpty()) {
            textViewLoading.visibility = View.GONE
        } else {
            textViewLoading.visibility = View.VISIBLE
            textViewLoading.text = message
        }
        alertDialog.show()
    }

    fun dismiss() {
        alertDialog.dismiss()
    }

    fun isShowing() = alertDialog.isShowing
}
