/*
 * Describes one online course video and the list of sub-streams it is split into; every field is
 * mutable and starts null or zero.
 */
package com.renvivex.eclass.studentzone.repository.model

class OnlineVideoDetail {
    var coursewareId: String? =null
    var coursewareName: String? = null
    var coursewareUrl: String? =null
    var deviceTag: String? =null
    var previewImageUrl: String? =null
    var subjectId: String? =null
    var subjectName: String? =null
    var teacherName: String? =null
    var teacherUid: String? =null
    var vodClassName: String? =null
    var vodClassUid: String? =null
    var videoDuration = 0
    var vodSubStreamList: List<VodSubStreamListBean>? = null

    /**
     * Nested rather than inner, so it can be built without an OnlineVideoDetail instance.
     */
    class VodSubStreamListBean {
        var subVideoChannelIndex = 0
        var subVideoCutIndex = 0
        var subVideoDuration = 0
        var subVideoSize = 0
        var vodVideoUrl: String? = null
    }


}
