/*
 * Checks for, downloads and installs app updates through an update agent whose own dialog is
 * turned off. The expected order is checkUpdate first, which stores the returned Update, then
 * startDownload, which uses it, then install, which needs the APK path saved by a successful
 * download. Results go to the single updateListener, whose callbacks may arrive on background
 * threads.
 */
package com.renvivex.eclass.studentzone.myzone.manager

import android.app.Application
import com.evrebex.myou.update.MengYouDownloadListener
import com.evrebex.myou.update.MengYouUpdateAgent
import com.evrebex.myou.update.MengYouUpdateListener
import com.evrebex.myou.update.model.Update
import com.renvivex.eclass.studentzone.CommonApplication
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateManager private constructor() {
    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UpdateManager() }
        val instance: UpdateManager
            get() = instanceLazy.value

        /**
         * getExternalFilesDir returns null when external storage is unavailable, and the !! then
         * throws while the companion object is being initialised.
         */
        private val downloadPath =
            CommonApplication.getInstance().getExternalFilesDir("download")!!.absolutePath
    }

    private var update: Update? = null

    private var apkPath: String? = null

    /**
     * The nested subclass makes showUpdateDialog do nothing, so the agent itself shows no UI.
     */
    private val updateAgent = UpdateAgent(CommonApplication.getInstance(), false)
    private var downloading = false
    var updateListener: IUpdateListener? = null

    init {
        val downloadFile = File(downloadPath)
        if (!downloadFile.exists()) {
            downloadFile.mkdirs()
        }
        // Checks run on any network, and neither the result popup nor installation start on their
        // own; callers drive each step.
        updateAgent.setUpdateOnlyWifi(false)
        updateAgent.setUpdateAutoPopup(false)
        updateAgent.setDownloadAutoInstall(false)
        updateAgent.setDownloadPath(downloadPath)
        updateAgent.setLog(true)
        updateAgent.setUpdateListener(object : MengYouUpdateListener() {
            override fun onUpdateReturned(updateStatus: Int, update: Update?) {
                // A null update comes with a failed request and is reported as a failed check.
                if (update == null) {
                    updateListener?.onUpdateChecked(false, false, "", false)
                    return
                }
                // Deleting files runs on a GlobalScope coroutine, so onUpdateChecked in this
                // branch is called off the callback's thread.
                GlobalScope.launch {
                    this@UpdateManager.update = update
                    // 删除已下载apk
                    val files = File(downloadPath).listFiles()
                    // Status 1 deletes every file in the download folder; status 0 is reported to
                    // the listener as isNewest = true.
                    if (updateStatus == 1) {
                        files.forEach { it.delete() }
                    }
                    updateListener?.onUpdateChecked(
                        true,
                        updateStatus == 0,
                        update.versionName ?: "",
                        update.isForceUpdate,
                    )
                }
            }

            // An error is reported the same way as a null update: success false, with no version
            // data.
            override fun onUpdateError(errorCode: Int) {
                updateListener?.onUpdateChecked(false, false, "", false)
            }
        })
        updateAgent.setDownloadListener(object : MengYouDownloadListener {
            override fun onDownloadStart(update: Update) {
                downloading = true
            }

            override fun onDownloadUpdate(progress: Int, update: Update) {
                updateListener?.onDownloadProgress(progress)
            }

            override fun onDownloadSuccess(filePath: String, update: Update) {
                downloading = false
                apkPath = filePath
                updateListener?.onDownloadResult(true)
            }

            override fun onDownloadFailed(code: Int, message: String, update: Update) {
                downloading = false
                apkPath = null
                updateListener?.onDownloadResult(false)
            }
        })
    }

    fun checkUpdate() {
        updateAgent.updateOnlyCheck()
    }

    fun startDownload(isDialogInstall: Boolean) {
        // Repeat calls while downloading are ignored; the flag is set by onDownloadStart and
        // cleared on success or failure.
        if (downloading) return
        updateAgent.startDownload(update, isDialogInstall)
    }

    fun install() {
        // Does nothing unless the last download succeeded; a failed download clears apkPath.
        apkPath?.let { updateAgent.startInstall(File(it)) }
    }

    interface IUpdateListener {

        fun onUpdateChecked(success: Boolean, isNewest: Boolean, versionName: String, isForceUpdate: Boolean)

        fun onDownloadProgress(progress: Int)

        fun onDownloadResult(success: Boolean)
    }

    class UpdateAgent(application: Application, hideDialogTitle: Boolean) :
        MengYouUpdateAgent(application, hideDialogTitle) {
        /**
         * Left empty so that no built-in dialog appears; UpgradeDialogManager-style UI is expected
         * from the listener instead.
         */
        override fun showUpdateDialog(update: Update?) {

        }
    }
}
