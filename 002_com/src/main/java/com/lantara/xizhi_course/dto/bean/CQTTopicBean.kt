/*
 * Holds a parent topic's plain and formula-rich names and explanations, its videos, a key flag and
 * explanation images. Every constructor property defaults to null, so an empty instance can be
 * built.
 */
package com.lantara.xizhi_course.dto.bean

import com.lantara.xizhi_common.bean.ImageData

class CQTTopicBean(
    var id: String? = null,
    /**
     * 父知识点名称
     */
    var name: String? = null,

    /**
     * 父知识点带有公式的名称
     */
    var names: ArrayList<TopicRichTextBean>? = null,

    /**
     * 父知识点讲义内容
     */
    var explanation: String? = null,
    /**
     * 父知识点带有公式的讲义内容
     */
    var explanations: ArrayList<TopicRichTextBean>? = null,

    /**
     * 父知识点视频
     */
    var video: ArrayList<CQTVideoBean>? = null,
) {
    var is_key: Boolean = false

    var explanation_images: ArrayList<ImageData>? = null
}
