/*
 * Runs the wrong-question list screen: paged loading into the view, PDF export followed by file
 * download and sharing, and launching a redo. loadMoreData tracks mCurPage and mHasMore and
 * requests the next page, using the filters in mWrongQuestionParams turned into a map by
 * getQueryMap. setQueryParams replaces those filters and reloads from the first page. exportPdf
 * sends the selected ids and downloads the returned URL to local storage. onExportComplete then
 * closes the progress view and either opens sharing with mFilePath or shows a failure dialog. List
 * and export requests both put their disposables in mSubscription, so cancelExportPdf also stops
 * any list load in flight.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestionlist

import android.text.format.DateFormat

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.lantara.xizhi_common.base.BasePresenter
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.download.FileDownLoadUtil
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData
import com.lorvora.xizhi_net.util.FileUtil
import com.lorvora.xizhi_wrongquestion.XiZhiWrongQuestion
import com.lorvora.xizhi_wrongquestion.common.dto.ExportPdfResult
import com.lorvora.xizhi_wrongquestion.common.dto.ExportWrongQuestionParams
import com.lorvora.xizhi_wrongquestion.common.dto.QuestionListPageData
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData
import com.lorvora.xizhi_wrongquestion.common.net.HttpMethods

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.Date
import java.util.HashSet

/**
 * 题目列表的MVP Presenter
 */
class WrongQuestionListPresenter<V : IWrongQuestionView> : BasePresenter<V>() {

    /**
     * Set in download before the transfer starts; showShare dereferences it, so it must have been
     * set first.
     */
    private var mFilePath: String? = null

    /**
     * Sent as all_question, with 1 for true and 0 for false.
     */
    var mIsCheckAllMode : Boolean = false

    override fun init() {

    }

    private var mWrongQuestionParams: WrongQuestionQueryData =
        WrongQuestionQueryData()

    /**
     * mCurPage is the last page the server returned, where 0 means none yet. mHasMore becomes
     * false once that page equals the server's pagenum.
     */
    private var mCurPage = 0
    private var mHasMore = true

    /**
     * 网络获取错题数据，并分页加载
     */
    fun loadMoreData(clearOld : Boolean = false) {
        // Resets paging so the request below asks for page 1, and clearOld tells addData to
        // replace the old rows.
        if(clearOld){
            mCurPage = 0
            mHasMore = true
        }
        if (!mHasMore) {
            return
        }
        val view = mViewRef.get()
        // The first page shows the refresh spinner, and later pages set the footer to state 1
        // instead.
        if (mCurPage == 0) {
            // 第一页显示刷新转菊花的动画
            view?.showRefresh()
        } else {
            view?.setFooterState(1)
        }
        // Asks for the page after the last loaded one; for example, after page 2 it requests page
        // 3.
        HttpMethods.getInstance().getWrongQuestions(getQueryMap(mCurPage+1))
            .subscribe(object :
                BaseSubscriber<ResultData<QuestionListPageData>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registering the disposable lets mSubscription.clear() cancel this request.
                    mSubscription.add(d)
                }

                override fun onNext(t: ResultData<QuestionListPageData>) {
                    val dto = t.data
                    val list = dto?.data
                    // Both the response data and its list must be non-null here.
                    view?.addData(list!!, dto!!.question_ids, clearOld)
                    view?.setFooterState(0)
                    view?.setTotalNum(dto!!.total_num)
                    // The page number comes from the server instead of being incremented locally.
                    // For example, page 3 with pagenum 3 stops any further loads.
                    val page = dto!!.page!!
                    mCurPage = page
                    if (page == dto.pagenum) {
                        mHasMore = false
                    }
                }

                override fun onComplete() {
                    view?.dismissLoading()
                }

                // mCurPage is left unchanged, so the next call retries the same page.
                override fun onError(errorData: ErrorData) {
                    ToastUtils.showShort(errorData.msg)
                    view?.dismissLoading()
                    view?.setFooterState(0)
                }
            })
    }

    /**
     * A new subscriber is created for every export.
     */
    private var mExportPdfSubscriber: BaseSubscriber<ResultData<ExportPdfResult>>? = null

    /**
     * 请求导出PDF
     */
    fun exportPdf(checkIds : HashSet<String>){
        mExportPdfSubscriber = createDownloadSubscriber()
        val view = mViewRef.get()
        view?.showExportingPdfView(isExporting = true)
        val isAllMode = if(mIsCheckAllMode){
            1
        }else{
            0
        }
        // The ids are sent as a JSON array string, and the query map is built without a page so
        // only the filters are included.
        val exportWrongQuestionParams = ExportWrongQuestionParams(question_list = Gson().toJson(checkIds.toList()),
            all_question = isAllMode)
        val observable = HttpMethods.getInstance().exportWrongQuestionPdf(exportWrongQuestionParams, getQueryMap())
        mExportPdfSubscriber?.let { observable.subscribe(it) }
    }

    /**
     * 创建下载请求的订阅
     */
    private fun createDownloadSubscriber(): BaseSubscriber<ResultData<ExportPdfResult>> {
        return object : BaseSubscriber<ResultData<ExportPdfResult>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mSubscription.add(d)
            }

            override fun onNext(resultData: ResultData<ExportPdfResult>) {
                // The export_result URL must be present, since it is passed straight to the
                // download.
                download(resultData.data?.export_result!!)
            }

            override fun onError(errorData: ErrorData) {
                onExportComplete(false)
            }
        }
    }

    /**
     * 取消导出PDF
     */
    fun cancelExportPdf(){
        // Disposes every request tracked in mSubscription, not only the export, and stops the file
        // downloader.
        mSubscription.clear()
        FileDownLoadUtil.getInstance().stopFileDownLoad()
    }

    /**
     * 请求的结果PDF文件地址的下载
     */
    private fun download(url: String) {
        val path = FileUtil.SDPATH + File.separator + "aixizhi" + File.separator
        val urls = url.split("/")
        // The file name is the last path segment of the URL; for example, ".../x/a.pdf" gives
        // "a.pdf".
        val name = urls[urls.size - 1]
        val newName = renameFile(name)
        mFilePath = "$path$newName"
        FileDownLoadUtil.getInstance().startDownloadFile(url, path, newName)
            .setOnDownLoadListener(object : FileDownLoadUtil.OnDownLoadListener {
                override fun onDownLoadStart() {}

                override fun onDownLoad(progress: Int) {
                    LogUtils.d("export pdf progress:$progress")
                }

                override fun onDownLoadCompleted(file: File) {
                    onExportComplete(true)
                }

                override fun onDownLoadError(e: Exception?) {
                    ToastUtils.showShort(e?.message)
                    onExportComplete(false)
                }
            })
    }

    /**
     * 文件重命名逻辑
     */
    private fun renameFile(name: String): String {
        // Keeps the second dot-separated part as the extension, so "a.pdf" becomes the prefix plus
        // MMddHHmm plus ".pdf". A name without a dot throws on names[1] and falls back to the
        // original name.
        try {
            val names = name.split(".")
            val formatter = DateFormat.format("MMddHHmm", Date())
            return "悉塔助教错题本_$formatter.${names[1]}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * 导出完成的处理
     */
    private fun onExportComplete(result : Boolean){
        // The progress view is closed first, whatever the outcome.
        mViewRef.get()?.showExportingPdfView(false)
        if(result){
            showShare();
        }else{
            mViewRef.get()?.showExportingPdfFailedDialog()
        }

    }

    /**
     * 调起分享的弹窗
     */
    fun showShare(){
        mViewRef.get()?.showShare(mFilePath!!)
    }

    /**
     * New filters always trigger a reload from page 1.
     */
    fun setQueryParams(params: WrongQuestionQueryData) {
        mWrongQuestionParams = params
        loadMoreData(true)
    }

    /**
     * 获取筛选条件的信息Map
     */
    fun getQueryMap(page:Int?=null) : Map<String, Any?> {
        // Only non-empty filter ids are included, show_revised is always sent, and page is added
        // only when one is given.
        val questionData = mWrongQuestionParams
        val queryMap = hashMapOf<String, Any?>()
        if (!questionData.book_id.isNullOrEmpty()) queryMap["book_id"] = questionData.book_id
        if (!questionData.chapter_id.isNullOrEmpty()) queryMap["chapter_id"] = questionData.chapter_id
        if (!questionData.section_id.isNullOrEmpty()) queryMap["section_id"] = questionData.section_id
        if (!questionData.subsection_id.isNullOrEmpty()) queryMap["subsection_id"] = questionData.subsection_id
        if (!questionData.pattern_id.isNullOrEmpty()) queryMap["pattern_id"] = questionData.pattern_id
        queryMap["show_revised"] = questionData.show_revised
        if(page!=null) queryMap["page"] = page
        return queryMap
    }

    fun createWrongQuestionRedo(){
        // Passes mCurPage, the last page loaded, rather than the next page.
        val currentQuestionListRequestParams = getQueryMap(mCurPage)
        XiZhiWrongQuestion.createAndLaunchWrongQuestionRedo(currentQuestionListRequestParams)
    }

}
