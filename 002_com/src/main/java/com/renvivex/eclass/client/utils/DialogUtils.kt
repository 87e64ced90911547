/*
 * Builds and immediately shows fixed message dialogs through BaseDialog.Builder, each with a
 * single button whose listener is null. The first two helpers return the shown dialog so callers
 * can dismiss it later, while showAlert and showNotice discard it.
 */
package com.renvivex.eclass.client.utils

import android.content.Context
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.dialog.BaseDialog

object DialogUtils {

    /**
     * Offers only a cancel button, whereas the other helpers use an OK button.
     */
    fun showUploadPausedDialog(context: Context): BaseDialog {
        return BaseDialog.Builder(context)
                .setMessage(R.string.msg_upload_paused)
                .setNegativeButton(R.string.common_cancel, null)
                .create().apply { show() }
    }

    fun showPresentationOngoingDialog(context: Context): BaseDialog {
        return BaseDialog.Builder(context)
                .setMessage(R.string.msg_presentation_on_going)
                .setPositiveButton(R.string.common_ok, null)
                .create().apply { show() }
    }

    /**
     * 警告类弹窗。
     */
    fun showAlert(context: Context, messageRes: Int): Unit {
        // The created dialog is not returned, so the caller cannot dismiss it in code.
        BaseDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, null)
                .create().apply { show() }
    }

    /**
     * 提示类弹窗。
     */
    fun showNotice(context: Context, messageRes: Int): Unit {
        BaseDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.common_ok, null)
                .create().apply { show() }
    }

}
