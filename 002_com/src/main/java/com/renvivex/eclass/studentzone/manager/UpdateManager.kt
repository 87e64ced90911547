/*
 * Wraps an update agent in one lazily created shared manager. checkUpdate asks the agent for
 * update info, and the update callback stores the returned Update and reports to IUpdateListener.
 * startDownload then fetches the package into DOWNLOAD_PATH, and install opens the saved file. The
 * callbacks share update, isDownloading and path, so the calls must run in order: check, then
 * download, then install after onDownloadSuccess has recorded a path.
 */
package com.renvivex.eclass.studentzone.manager

import android.app.Application
import com.evrebex.myou.update.MengYouDownloadListener
import com.evrebex.myou.update.MengYouUpdateAgent
import com.evrebex.myou.update.MengYouUpdateListener
import com.evrebex.myou.update.model.Update
import com.renvivex.eclass.studentzone.StudentApplication
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateManager private constructor() {

    /**
     * Set only by the update callback; startDownload passes it on unchanged, so a download should
     * follow a check that returned an update.
     */
    internal var update: Update? = null
    /**
     * Set by onDownloadStart and cleared on success or failure; startDownload ignores calls while
     * it is true.
     */
    private var isDownloading = false

    /**
     * Single receiver for every result; assigning a new one replaces the old, and while it is null
     * results are dropped.
     */
    var listener: IUpdateListener? = null

    /**
     * Absolute path of the last successful download; cleared on failure so install then does
     * nothing.
     */
    private var path: String? = null

    private val updateAgent = UpdateAgent(StudentApplication.application, false)

    init {
        // Creates the download folder before the agent is configured to write into it.
        File(DOWNLOAD_PATH).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        with(updateAgent) {
            updateOnlyWifi = false
            updateAutoPopup = false
            downloadAutoInstall = false // 关闭自动打开安装
            downloadPath = DOWNLOAD_PATH // 设置apk下载路径
            log = true // 打印日志，用于跟踪整个更新流程
            updateListener = object : MengYouUpdateListener() {
                override fun onUpdateReturned(updateStatus: Int, update: Update?) {
                    // A null update comes with a failed request (status 3, 10, 11, 13 or 14) and is
                    // reported as a failed check.
                    update?.run {
                        // The rest runs on a GlobalScope coroutine, so onCheckUpdateResult is
                        // called off the caller's thread; only status 0 gives hasUpdate true, e.g.
                        // status 0 with versionName 2.1 reports (true, true, "2.1",
                        // isForceUpdate), while status 1 reports hasUpdate false.
                        GlobalScope.launch {
                            this@UpdateManager.update = update
                            val files = File(DOWNLOAD_PATH).listFiles()
                            // Status 1: clear previously downloaded files
                            if (updateStatus == 1) {
                                files.forEach {
                                    it.delete()
                                }
                            }
                            listener?.onCheckUpdateResult(true, updateStatus == 0, versionName
                                ?: "", update.isForceUpdate)
                        }
                    } ?: listener?.onCheckUpdateResult(false, false, "", false)
                }

                // Errors count as a failed check with no version and no force flag.
                override fun onUpdateError(updateStatus: Int) {
                    listener?.onCheckUpdateResult(false, false, "", false)
                }

            }
            downloadListener = object : MengYouDownloadListener {
                override fun onDownloadStart(update: Update) {
                    isDownloading = true
                }

                override fun onDownloadUpdate(progress: Int, update: Update) {
                    listener?.onProgress(progress)
                }

                override fun onDownloadSuccess(filePath: String, update: Update) {
                    isDownloading = false
                    this@UpdateManager.path = filePath
                    listener?.onDownloadResult(true)
                }

                override fun onDownloadFailed(reasonCode: Int, message: String, update: Update) {
                    isDownloading = false
                    this@UpdateManager.path = null
                    listener?.onDownloadResult(false)
                }
            }
        }
    }

    fun checkUpdate() {
        updateAgent.updateOnlyCheck()
    }

    fun startDownload(install: Boolean) {
        if (isDownloading) {
            return
        }
        updateAgent.startDownload(update, install)
    }

    /**
     * Does nothing until a download has succeeded.
     */
    fun install() {
        if (path != null) {
            updateAgent.startInstall(File(path!!))
        }
    }

    companion object {
        /**
         * App-specific external folder named download; the !! throws if getExternalFilesDir
         * returns null.
         */
        internal val DOWNLOAD_PATH = StudentApplication.application.getExternalFilesDir("download")!!.absolutePath
        /**
         * Synchronized lazy init yields one shared manager, and the private constructor blocks any
         * other instance.
         */
        val instance: UpdateManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UpdateManager() }
    }

    class UpdateAgent(application: Application, debug: Boolean) : MengYouUpdateAgent(application, debug) {
        /**
         * Left empty so this subclass draws nothing here; results reach the app only through
         * IUpdateListener.
         */
        override fun showUpdateDialog(update: Update?) {
        }
    }

    /**
     * checkSuccess false always comes with hasUpdate false, an empty version and force false.
     */
    interface IUpdateListener {
        fun onCheckUpdateResult(checkSuccess: Boolean, hasUpdate: Boolean, version: String, force: Boolean)
        fun onProgress(progress: Int)
        fun onDownloadResult(success: Boolean)
    }

}
