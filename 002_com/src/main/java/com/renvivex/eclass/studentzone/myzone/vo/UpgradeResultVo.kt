/*
 * Holds the result of an update check and download: version, progress and status flags.
 * downloadSuccess starts as null rather than false.
 */
package com.renvivex.eclass.studentzone.myzone.vo

class UpgradeResultVo {
    var version:String=""
    var progress:Int=0
    var force:Boolean=false
    var hasUpdate:Boolean=false
    var checkSuccess:Boolean=false
    var downloadSuccess:Boolean?=null
}
