/*
 * Declares what the wrong-question list view must offer: appending question data with an id list,
 * PDF export progress and failure, total count, footer state, loading, sharing a URL and
 * refreshing.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestionlist

import com.lorvora.xizhi_wrongquestion.common.dto.FinishQuestionData

interface IWrongQuestionView {
    fun addData(list: List<FinishQuestionData>, ids: List<String>, isFirst: Boolean = false)

    fun showExportingPdfView(isExporting: Boolean)

    fun setTotalNum(num: Int)

    fun setFooterState(state: Int)

    fun showExportingPdfFailedDialog()

    fun showLoading()

    fun dismissLoading()

    fun showShare(url: String)

    fun showRefresh()
}
