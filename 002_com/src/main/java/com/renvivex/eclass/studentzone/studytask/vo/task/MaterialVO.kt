package com.renvivex.eclass.studentzone.studytask.vo.task

import java.io.Serializable

/**
 * 任务中含有的素材信息
 *
 * @param resUrl 素材url
 * @param type 素材类型
 * @param taskId 所属任务的id
 * @param order 在任务中的顺序
 * @param resName 素材名称
 * @param playDirect 是否直接播放
 * @param uid 素材uid
 * @param isSupportQuery 是否开放提问
 * @param subjectName 素材所属科目名
 * @param enWareId 素材对应的课件ID
 */
class MaterialVO(
        val resUrl: String,
        val type: Int,
        val taskId: String = "",
        val order: Int = 0,
        val resName: String? = "",
        val playDirect: Boolean = false,
        val uid: String = "",
        var isSupportQuery: Boolean = true,
        val subjectName: String = "",
        var enWareId: String = ""
) : Serializable {
    /**
     * Properties declared in the body are still written by Java serialization. They are not
     * constructor parameters, so callers set them after construction.
     */
    var isFromCollection = false
    var isSupportCollection = false
    var openQuery = false
    var originType: Int = 0 //该素材的真正类型
    var sourceType: Int = 0
    var originId: String = ""
    var teacherId: String = ""
    var subjectCode: String = ""
    var resourceId: String = ""
    /**
     * Defaults to -1, which is distinct from a read time of zero.
     */
    var readTime: Long = -1

}
