/*
 * Shows a modal wait dialog with a spinner above an optional line of text, built on the project's
 * AlertDialog with its action buttons hidden. The layout is built once in init. Each call to
 * show() decides whether the message line appears and then displays the dialog. The dialog stays
 * open until dismiss() is called.
 */
package com.renvivex.eclass.studentzone.exercise.ui.dialog

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.renvivex.eclass.studentzone.base.widget.YellowProgressView
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.exercise.R

/**
 * The message is fixed for the object's lifetime. An empty string hides the text view entirely, so
 * no blank gap is left under the spinner.
 */
class LoadingDialog(context: Context, private val message: String) {
    private val dialog: AlertDialog
    private val messageView: TextView


    init {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL

        messageView = TextView(context)
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        messageView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.textPrimary, null))
        val progressView = YellowProgressView(context)
        container.addView(
            progressView,
            LinearLayout.LayoutParams(DensityUtil.dp2px(42.7f), DensityUtil.dp2px(42.7f)).apply {
                gravity = Gravity.CENTER
            })

        container.addView(
            messageView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                topMargin = DensityUtil.dp2px(21.3f)
            })

        dialog = AlertDialog.Builder(context)
            .setCustomView(container)
            .build()

        dialog.hideActions()
        // Back presses and outside touches cannot close the dialog, so whoever calls show() must
        // also call dismiss().
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    fun show() {
        // GONE removes the view from layout, which also drops its 21.3dp top margin, so an empty
        // message leaves only the spinner.
        if (message.isEmpty()) {
            messageView.visibility = View.GONE
        } else {
            messageView.visibility = View.VISIBLE
            messageView.text = message
        }
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing() = dialog.isShowing
}
