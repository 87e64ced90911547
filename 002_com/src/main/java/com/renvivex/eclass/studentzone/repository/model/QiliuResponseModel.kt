package com.renvivex.eclass.studentzone.repository.model

/**
 * Target：七牛响应几何
 * @param fileKey 上传至七牛后返回七牛的唯一标识
 */
data class QiliuResponseModel(
        var downloadUrl: String = "",
        var fileKey: String = "",
        var fileSize: Int = 0,
        var clientTaskId: String = "",
        var questionId: String = "",
        var questionOrder: Int = -1,
        var localPath: String = "",
        var duration: Int = 0,
        var errorCode: Int = 0,
        var type: Int = 0, // 0:图片文件，1：音频文件
        var uploadProgress: Float = 0f,
        var totalTime: Int = 0,
        var sourceType: Int = 1,
)
