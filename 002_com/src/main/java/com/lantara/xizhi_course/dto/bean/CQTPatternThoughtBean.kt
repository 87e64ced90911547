package com.lantara.xizhi_course.dto.bean

import android.support.annotation.Keep

/**
 * One thought of a problem pattern: its text and the QA node it opens (null for none).
 */
@Keep
class CQTPatternThoughtBean(var description: String? = null, var node_id: String? = null)
