/*
 * Manages the app-upgrade dialogs from one process-wide object: a check-in-progress dialog, a
 * dialog announcing the new version, and a download dialog with a progress bar. The loading and
 * download dialogs are remembered in fields, so a repeated show call while one is visible does
 * nothing, and the hide calls can dismiss them. The announcement dialog is not kept. The progress
 * view captured by showDownloadDialog is the one updateProgress writes to, so progress updates
 * sent before that call are ignored.
 */
package com.renvivex.eclass.studentzone.ui

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.dialog.AlertDialog
import com.renvivex.eclass.studentzone.ui.listener.IOnClickListener
import com.renvivex.eclass.studentzone.ui.widget.MultiProgressView

object UpgradeDialogManager {

    /**
     * Kept after dismissal; the isShowing check, not a null check, decides whether a new dialog is
     * built.
     */
    private var loadingDialog: AlertDialog? = null
    private var downloading: AlertDialog? = null
    private var progressView: MultiProgressView? = null

    fun showLoadingDialog(context: Context) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(context)
        val view = View.inflate(context, R.layout.view_check_update, null)
        val dialog = builder.setView(view).setNegativeButton(R.string.cancel).build()
        // Width and height are given in dp and converted to pixels for the current display
        // density.
        dialog.show(Size(DensityUtils.dip2px(context, 373.33f), DensityUtils.dip2px(context, 225.33f)))
        loadingDialog = dialog
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * callback receives force unchanged when the positive button triggers onAction; cancelling
     * does nothing.
     */
    fun showUpgradeDialog(context: Context, versionName: String, force: Boolean, callback: (force: Boolean) -> Unit) {
        val builder = AlertDialog.Builder(context)
        val view = View.inflate(context, R.layout.view_upgrade_found, null)
        val versionView = view.findViewById<TextView>(R.id.upgradeVersionView)
        versionView.text = context.getString(R.string.version_description, versionName)
        val builder1 = builder.setView(view)
                .setPositiveButton(R.string.upgrade_and_install)
        // A forced upgrade gets no cancel button, and below it is also made impossible to dismiss
        // by back press or outside touch, leaving install as the only way out.
        if (!force) {
            builder1.setNegativeButton(R.string.cancel)
        }
        val dialog = builder1.setOnClickListener(object : IOnClickListener {
                    override fun onAction(dialog: AlertDialog) {
                        callback(force)
                    }

                    override fun onCancel(dialog: AlertDialog) {
                    }
                })
                .build()
        if (force) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }
        dialog.show(Size(DensityUtils.dip2px(context, 373.33f), DensityUtils.dip2px(context, 466.67f)))
    }

    /**
     * callback runs only in the non-forced case, when the user cancels; a forced download shows no
     * buttons and can be closed only through hideDownloadingDialog.
     */
    fun showDownloadDialog(context: Context, force: Boolean, callback: () -> Unit) {
        if (downloading != null && downloading!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(context)
        val view = View.inflate(context, R.layout.view_downloading_update, null)
        val progress = view.findViewById<MultiProgressView>(com.renvivex.eclass.studentzone.common.R.id.progress_view)
        progress.setLinearGradient(context.resources.getColor(R.color.upgrade_start_color), context.resources.getColor(R.color.upgrade_end_color))
        // Replaced on every build, so updateProgress drives whichever download dialog was created
        // last.
        progressView = progress
        val builder1 = builder.setView(view)
        if (!force) {
            builder1.setNegativeButton(R.string.cancel)
                    .setOnClickListener(object : IOnClickListener {
                        override fun onCancel(dialog: AlertDialog) {
                            callback()
                        }

                        override fun onAction(dialog: AlertDialog) {
                        }

                    })
        }
        val dialog = builder1.build()
        if (force) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.hideActionButtons()
        }
        dialog.show(Size(DensityUtils.dip2px(context, 373.33f), DensityUtils.dip2px(context, 225.33f)))
        downloading = dialog
    }

    fun hideDownloadingDialog() {
        downloading?.dismiss()
    }

    /**
     * progress is read against a fixed maximum of 100, so 45 shows as 45 percent; if no download
     * dialog has been shown yet, nothing happens.
     */
    fun updateProgress(progress: Int) {
        progressView?.setProgress(progress, 100)
    }
}
