/*
 * Turns UpdateManager callbacks and network events into a stream of UpgradeResultVo snapshots on
 * upgradeVo. The init block registers this object with both UpdateManager and NetworkListener, so
 * a regained connection starts a background check. The fromUser, cancel and force flags decide, at
 * each callback, whether a result is posted, downloaded silently on Wi-Fi, or dropped. checkUpdate
 * and startDownload set these flags before the manager reports back.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.util.Log
import com.renvivex.eclass.login.util.SystemUtil
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.manager.NetworkListener
import com.renvivex.eclass.studentzone.manager.UpdateManager
import com.renvivex.eclass.studentzone.vo.UpgradeResultVo

class UpgradeViewModel : BaseViewModel(), UpdateManager.IUpdateListener, NetworkListener.INetworkAvailableListener {

    /**
     * Set for each request; the no-update, check-failure and download-failure results are posted
     * only when this is true.
     */
    private var fromUser = false
    private var cancel = false
    /**
     * Taken from the latest update-available result. It lets that result through even when the
     * request was not user-started or was cancelled, and it makes onStart check again.
     */
    private var force = false
    private var version: String = ""
    private val updateManager: UpdateManager = UpdateManager.getInstance()
    val upgradeVo: MutableLiveData<UpgradeResultVo>

    init {
        updateManager.setListener(this)
        version = ""
        val application = StudentApplication.getApplication()
        NetworkListener.getInstance().init(application)
        NetworkListener.getInstance().addNetworkAvailableListener(this)
        upgradeVo = MutableLiveData()
    }

    fun checkUpdate(fromUser: Boolean = false) {
        this.fromUser = fromUser
        this.cancel = false
        updateManager.checkUpdate()
    }

    fun startDownload() {
        // Marking the download as user-started makes a successful download install right away in
        // onDownloadResult.
        fromUser = true
        cancel = false
        updateManager.startDownload(true)
    }

    fun cancel() {
        cancel = true
    }

    override fun onCheckUpdateResult(checkSuccess: Boolean, hasUpdate: Boolean, version: String, force: Boolean) {
        if (checkSuccess) {
            if (hasUpdate) {
                this.version = version
                this.force = force
                // && binds tighter than ||, so a forced update is always posted. For example,
                // fromUser=false, cancel=true and force=true still posts it.
                if (fromUser && !cancel || force) {
                    upgradeVo.postValue(UpgradeResultVo().let {
                        it.version = version
                        it.checkSuccess = true
                        it.hasUpdate = true
                        it.force = this.force
                        it
                    })
                } else if (!cancel && SystemUtil.isWifiEnabled(StudentApplication.getApplication())) {
                    // Download silently in the background while on Wi-Fi
                    updateManager.startDownload(false)
                }
            } else {
                if (fromUser && !cancel) {
                    upgradeVo.postValue(UpgradeResultVo().let {
                        it.checkSuccess = true
                        it.force = this.force
                        it
                    })
                }
            }
        } else {
            if (fromUser) {
                upgradeVo.postValue(UpgradeResultVo().let {
                    it.checkSuccess = false
                    it.force = this.force
                    it
                })
            }
        }
    }

    override fun onProgress(progress: Int) {
        // After cancel() no progress or result reaches upgradeVo; checkUpdate() or startDownload()
        // clears the flag again.
        if (cancel) {
            return
        }

        upgradeVo.postValue(UpgradeResultVo().let {
            it.checkSuccess = true
            it.hasUpdate = true
            it.progress = progress
            it.force = force
            it
        })
    }

    override fun onDownloadResult(success: Boolean) {
        if (cancel) {
            return
        }
        if (success) {
            // A user-started download installs and reports downloadSuccess. A silent Wi-Fi
            // download only posts an update-available result with the stored version and does not
            // install.
            if (fromUser && !cancel) {
                updateManager.install()
                upgradeVo.postValue(UpgradeResultVo().let {
                    it.checkSuccess = true
                    it.hasUpdate = true
                    it.downloadSuccess = true
                    it.force = force
                    it
                })
            } else {
                upgradeVo.postValue(UpgradeResultVo().let {
                    it.version = version
                    it.checkSuccess = true
                    it.hasUpdate = true
                    it.force = force
                    it
                })
            }
        } else {
            // A failed silent download posts nothing.
            if (fromUser) {
                upgradeVo.postValue(UpgradeResultVo().let {
                    it.checkSuccess = true
                    it.hasUpdate = true
                    it.downloadSuccess = false
                    it.force = force
                    it
                })
            }
        }
    }

    override fun onAvailable() {
        Log.e("test","onAvailable")
        // The default fromUser=false means a reconnect shows only forced updates or starts a
        // silent Wi-Fi download.
        checkUpdate()
    }

    override fun onUnavailable() {
    }

    fun onStart() {
        // This re-check leaves fromUser and cancel as they were, so their earlier values still
        // filter the result.
        if (force) {
            updateManager.checkUpdate()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the network listener added in init.
        NetworkListener.getInstance().removeNetworkAvailableListener(this)
    }

}
