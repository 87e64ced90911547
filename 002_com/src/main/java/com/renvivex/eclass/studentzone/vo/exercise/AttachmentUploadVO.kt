package com.renvivex.eclass.studentzone.vo.exercise

/**
 * 附件上传
 */
class AttachmentUploadVO(
        val type: Int = 0,
        // 列表位置
        val imageIndex: Int = 0,
        // 题目id
        val questionId: String = "",
        // 上传结果
        val result: String = "",
        // 文件路径
        val filePath: String = "",
        // 上传文件获取的任务id
        val taskId: String = "",
        val progress: Float = 0f,
        // 音频时长
        val duration: Int = 0
)
