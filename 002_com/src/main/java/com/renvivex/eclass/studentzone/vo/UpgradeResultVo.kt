/*
 * Holds the outcome of an update check and download, with version and progress.
 */
package com.renvivex.eclass.studentzone.vo

class UpgradeResultVo {
    var hasUpdate = false
    var checkSuccess = false
    var downloadSuccess: Boolean? = null
    var force = false
    var version = ""
    var progress = 0
}
