/*
 * Runs app upgrade checks and downloads through the shared UpdateManager and reports each stage as
 * an UpgradeResultVo on upgradeResult. On creation it registers itself as the update listener and
 * as a network listener, so regaining the network starts a silent check. The flags userInitiated,
 * cancelled and forceUpdate decide whether a result is posted, a background download starts or
 * nothing happens. The network listener is removed again in onCleared.
 */
package com.renvivex.eclass.studentzone.myzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.renvivex.eclass.login.util.SystemUtil
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.myzone.manager.NetworkListener
import com.renvivex.eclass.studentzone.myzone.manager.UpdateManager
import com.renvivex.eclass.studentzone.myzone.vo.UpgradeResultVo
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel

class UpgradeViewModel : BaseViewModel(), NetworkListener.INetworkAvailableListener ,UpdateManager.IUpdateListener {
    private val updateManager = UpdateManager.instance
    private var latestVersion = ""
    val upgradeResult = MutableLiveData<UpgradeResultVo>()
    private var userInitiated = false
    private var cancelled = false
    private var forceUpdate = false
    init {
        updateManager.updateListener = this
        NetworkListener.instance.init(CommonApplication.getInstance())
        val networkListener = NetworkListener.instance
        networkListener.addListener(this)
    }

    /**
     * With userInitiated false, a result is shown only for a forced update. A new check also
     * clears any earlier cancel.
     */
    fun startUpgradeCheck(userInitiated: Boolean) {
        this.userInitiated = userInitiated
        cancelled = false
        updateManager.checkUpdate()
    }

    fun startUpgrade() {
        userInitiated = true
        cancelled = false
        updateManager.startDownload(true)
    }

    /**
     * Rechecks only if the last update found was forced, so the forced prompt can be posted again.
     */
    fun resumeCheck() {
        if (forceUpdate) {
            updateManager.checkUpdate()
        }
    }

    /**
     * Only sets a flag and makes no call to updateManager, so later callbacks are simply not
     * reported.
     */
    fun cancelUpgrade() {
        cancelled = true
    }

    override fun onUpdateChecked(checkSuccess: Boolean, hasUpdate: Boolean, version: String, force: Boolean) {
        if (checkSuccess) {
            if (hasUpdate) {
                latestVersion = version
                forceUpdate = force
                // Reads as (userInitiated && !cancelled) || forceUpdate. A silent check that finds
                // a forced update still posts, for example with userInitiated false and force
                // true.
                if(userInitiated && !cancelled || forceUpdate) {
                    upgradeResult.postValue(UpgradeResultVo().apply {
                        this.version = version
                        this.checkSuccess = true
                        this.hasUpdate = true
                        this.force = forceUpdate
                    })
                } else if(!cancelled){
                    // Silent, uncancelled, non-forced updates are downloaded in the background,
                    // but only when Wi-Fi is enabled.
                    if(SystemUtil.isWifiEnabled(CommonApplication.getInstance())) {
                        updateManager.startDownload(false)
                    }
                }
            } else if (userInitiated && !cancelled) {
                upgradeResult.postValue(UpgradeResultVo().apply {
                    this.checkSuccess = true
                    this.force = forceUpdate
                })
            }
        } else if(userInitiated) {
            upgradeResult.postValue(UpgradeResultVo().apply {
                this.checkSuccess = false
                this.force = forceUpdate
            })
        }
    }

    override fun onDownloadProgress(progress: Int) {
        if (cancelled) {
            return
        }
        // postValue can be called from any thread, so these callbacks need not arrive on the main
        // thread.
        upgradeResult.postValue(UpgradeResultVo().apply {
            checkSuccess = true
            hasUpdate = true
            this.progress = progress
            force = forceUpdate
        })
    }

    override fun onDownloadResult(downloadSuccess: Boolean) {
        if (cancelled) {
            return
        }
        if (downloadSuccess) {
            // A user-started download installs at once. A background one only posts the version
            // and leaves downloadSuccess unset.
            if (userInitiated && !cancelled) {
                updateManager.install()
                upgradeResult.postValue(UpgradeResultVo().apply {
                    checkSuccess = true
                    hasUpdate = true
                    this.downloadSuccess = true
                    force = forceUpdate
                })
            } else {
                upgradeResult.postValue(UpgradeResultVo().apply {
                    version = latestVersion
                    checkSuccess = true
                    hasUpdate = true
                    force = forceUpdate
                })
            }
        } else if (userInitiated) {
            upgradeResult.postValue(UpgradeResultVo().apply {
                checkSuccess = true
                hasUpdate = true
                this.downloadSuccess = false
                force = forceUpdate
            })
        }
    }

    override fun onNetworkAvailable() {
        Log.e("test", "onAvailable")
        startUpgradeCheck(false)
    }

    override fun onNetworkLost() {

    }

    override fun onCleared() {
        super.onCleared()
        NetworkListener.instance.removeListener(this)
    }
}
