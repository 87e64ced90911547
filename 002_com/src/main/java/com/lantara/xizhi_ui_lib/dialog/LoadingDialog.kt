/*
 * Shows the library's loading layout in a dialog styled with XizhiDialog, and does nothing else.
 */
package com.lantara.xizhi_ui_lib.dialog

import android.app.Dialog
import android.content.Context

import com.lantara.xizhi_ui_lib.R

class LoadingDialog(
        context: Context
) : Dialog(context, R.style.XizhiDialog) {
    init {
        setContentView(R.layout.xizhi_dialog_loading_dialog)
    }
}
