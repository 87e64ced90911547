package com.lorvora.xizhi_wrongquestion.common.dto

import android.support.annotation.Keep

/**
 * @Description: 导出pdf后，返回的数据结构
 */
@Keep
data class ExportPdfResult(
    var export_result: String?
) {}
