/*
 * Shows the app-upgrade dialogs: a "checking" dialog, a "new version found" dialog and a
 * download-progress dialog. All are sized in dp and converted to pixels. The check and download
 * dialogs are kept in fields, so their dismiss methods and show guards can reach them. The
 * download dialog also stores its progress view, which updateDownloadProgress then drives. A
 * forced update makes the found and download dialogs impossible to cancel.
 */
package com.renvivex.eclass.studentzone.myzone

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.ui.widget.MultiProgressView

object UpgradeDialogManager {

    /**
     * Never cleared after dismiss; a dismissed dialog is no longer showing, so the next show call
     * builds a fresh one.
     */
    private var checkUpdateDialog: AlertDialog? = null
    private var downloadDialog: AlertDialog? = null
    /**
     * Null until the first showDownloadDialog, so progress updates before then do nothing; later
     * it holds the most recent download dialog's view.
     */
    private var progressView: MultiProgressView? = null

    fun showCheckUpdateDialog(context: Context) {
        // Showing a second copy while one is visible is skipped.
        checkUpdateDialog?.let { if (it.isShowing) return }
        AlertDialog.Builder(context).apply {
            setCustomView(View.inflate(context, R.layout.view_check_update, null))
            setCancelText(R.string.cancel)
        }.build().apply {
            showWithSize(
                Size(
                    DensityUtils.dp2px(context, 373.33f),
                    DensityUtils.dp2px(context, 225.33f)
                )
            )
        }.also {
            checkUpdateDialog = it
        }
    }

    fun dismissCheckUpdateDialog() {
        checkUpdateDialog?.dismiss()
    }

    /**
     * Unlike the other two dialogs, this one is neither guarded nor stored, so each call shows a
     * new dialog and nothing here can dismiss it.
     */
    fun showUpgradeDialog(
        context: Context,
        versionName: String,
        isForceUpdate: Boolean,
        callBack: (isForceUpdate: Boolean) -> Unit
    ) {
        AlertDialog.Builder(context).apply {
            setCustomView(View.inflate(context, R.layout.view_upgrade_found, null).apply {
                findViewById<TextView>(R.id.upgradeVersionView).run {
                    text = context.getString(R.string.version_description, versionName)
                }
            })
            setActionText(R.string.upgrade_and_install)
            // With a forced update only the install button appears.
            if (!isForceUpdate) {
                setCancelText(R.string.cancel)
            }
            setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    // The caller receives the same isForceUpdate flag it passed in, so it can pick
                    // the matching download flow.
                    callBack(isForceUpdate)
                }

                // The cancel button needs no handling here; the dialog's own cancel behaviour
                // applies.
                override fun onNegativeClick(dialog: AlertDialog) {
                }
            })
        }.build().apply {
            // Back presses and taps outside cannot close a forced-update dialog.
            if (isForceUpdate) {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }.showWithSize(
            Size(
                DensityUtils.dp2px(context, 373.33f),
                DensityUtils.dp2px(context, 466.67f)
            )
        )
    }

    fun showDownloadDialog(
        context: Context,
        isForceUpdate: Boolean,
        callBack: () -> Unit
    ) {
        downloadDialog?.let { if (it.isShowing) return }
        AlertDialog.Builder(context).apply {
            setCustomView(View.inflate(context, R.layout.view_download_update, null).apply {
                findViewById<MultiProgressView>(R.id.multi_progress_view).run {
                    setGradientColors(
                        context.resources.getColor(R.color.upgrade_start_color),
                        context.resources.getColor(R.color.upgrade_end_color)
                    )
                    progressView = this
                }
            })
            // Only an optional download can be cancelled, and cancelling calls callBack so the
            // caller can react.
            if (!isForceUpdate) {
                setCancelText(R.string.cancel)
                setOnClickListener(object : IOnClickListener {
                    override fun onPositiveClick(dialog: AlertDialog) {
                    }

                    override fun onNegativeClick(dialog: AlertDialog) {
                        callBack()
                    }
                })
            }
        }.build().apply {
            if (isForceUpdate) {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                // A forced download shows only the progress bar, with no buttons at all.
                hideActions()
            }
            showWithSize(
                Size(
                    DensityUtils.dp2px(context, 373.33f),
                    DensityUtils.dp2px(context, 225.33f)
                )
            )
        }.also {
            downloadDialog = it
        }
    }

    fun dismissDownloadDialog() {
        downloadDialog?.dismiss()
    }

    fun updateDownloadProgress(progress: Int) {
        // Progress is read against a maximum of 100, so 40 gives a bar at 40 percent.
        progressView?.updateProgress(progress, 100)
    }
}
