package com.renvivex.eclass.studentzone.repository.model

// type(1:文本，2:图片，3:音频，4：视频)

data class KnowledgeDetial(
    val title: String = "",
    val content: String = "",
    val type: Int = 0
)
