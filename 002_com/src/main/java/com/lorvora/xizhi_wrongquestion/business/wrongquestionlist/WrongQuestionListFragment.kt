/*
 * Shows a paged list of finished wrong questions; from it the user can open a question's analysis,
 * start a redo, or select items and export them as a PDF. View events go to the presenter
 * (loadMoreData, exportPdf, createWrongQuestionRedo, cancelExportPdf), and the presenter answers
 * through the IWrongQuestionView callbacks such as addData, setTotalNum, showExportingPdfView and
 * showShare. The check-all state lives in both the adapter and the presenter's mIsCheckAllMode,
 * and the fragment copies it across on every checkbox change. The host must be a
 * WrongQuestionActivity, since the code casts activity to it, and updateParams needs the
 * "book_list_query" argument.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestionlist

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.bumptech.glide.Glide
import com.lantara.xizhi_common.base.BasePresenterFragment
import com.lantara.xizhi_common.dto.data.XiZhiAnalysisBean
import com.lantara.xizhi_common.utils.AnalysisUtil
import com.lantara.xizhi_common.utils.GlobalRouteUtil
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ShareUtil
import com.lantara.xizhi_ui_lib.dialog.LoadingDialog
import com.lantara.xizhi_ui_lib.dialog.TitleOptionDialog
import com.lantara.xizhi_ui_lib.recyclerview.BaseAdapter
import com.lantara.xizhi_ui_lib.recyclerview.ScrollToBottomListener
import com.lorvora.xizhi_wrongquestion.R
import com.lorvora.xizhi_wrongquestion.business.wrongquestion.WrongQuestionActivity
import com.lorvora.xizhi_wrongquestion.common.dto.FinishQuestionData
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData
import kotlinx.android.synthetic.main.xizhi_wrongquestion_fragment_question.*

import java.io.File

class WrongQuestionListFragment : BasePresenterFragment<IWrongQuestionView, WrongQuestionListPresenter<IWrongQuestionView>>(), IWrongQuestionView {
    /**
     * When true, tapping a row toggles that row's checkbox instead of opening the analysis screen.
     */
    private var mIsCheckMode = false
    /**
     * Total count reported by the presenter. It decides whether the check-all box shows as checked
     * and sets the export count in check-all mode.
     */
    private var mTotalNum: Int = 0
    private val mAdapter = WrongQuestionListAdapter()
    /**
     * Lets the first edition-change callback skip the reload, because onViewCreated already starts
     * the first load.
     */
    private var isFirstLoad = true
    private var mListener: Listener? = null
    /**
     * Public so the host can read it; it mirrors whether the export-progress panel is showing.
     */
    var mIsExportingPdf = false
    /**
     * Lazy because it needs a context, so the dialog is only built on the first showLoading or
     * dismissLoading call.
     */
    private val mLoadingDialog by lazy {
        LoadingDialog(context!!)
    }

    override fun initPresenter(): WrongQuestionListPresenter<IWrongQuestionView> {
        return WrongQuestionListPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xizhi_wrongquestion_fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as WrongQuestionActivity).setEditionChangeListener(object : WrongQuestionActivity.OnEditionChangeListener {
            override fun change() {
                // The first change does not reload; the initial data is loaded below
                if (isFirstLoad) {
                    isFirstLoad = false
                } else {
                    mPresenter.loadMoreData(true)
                }
                // Runs in both branches, so the list redraws even when the first change skips the
                // reload.
                mAdapter.notifyDataSetChanged()
            }
        })
        rrv.setAdapter(mAdapter)
        rrv.setLayoutManager(LinearLayoutManager(context))
        rrv.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.loadMoreData(true)
            }
        })
        Glide.with(activity!!).load(R.drawable.xizhi_wrongquestion_export_pdf).into(iv_export_gif)
        tv_redo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Guards against double taps starting several redo requests; onResume clears the
                // flag so the button works again after returning.
                if (!isRedoClicked) {
                    launchRedoQuestionPage()
                    isRedoClicked = true
                }
            }
        })
        cb_wrapper.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The wrapper flips the box by hand and then runs the same logic a direct tap on
                // cb_check_all runs, where the box has already toggled itself.
                cb_check_all.isChecked = !cb_check_all.isChecked
                checkOrUncheckAll()
            }
        })

        cb_check_all.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                checkOrUncheckAll()
            }
        })

        tv_export.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                exportPdf()
            }
        })

        rrv.setupEmptyView(R.drawable.xizhi_wrongquestion_wrong_question_list_empty, R.string.xizhi_wrongquestion_empty_list_hint)
        mAdapter.setOnCheckChangedListener(object : WrongQuestionListAdapter.OnCheckChangedListener {
            override fun onCheckChanged(checkedIds: MutableSet<String>) {
                // The mode is copied to the presenter before onItemCheckChanged, because that
                // method reads mPresenter.mIsCheckAllMode.
                mPresenter.mIsCheckAllMode = mAdapter.mCheckAllMode
                onItemCheckChanged(checkedIds)
            }
        })
        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<FinishQuestionData> {
            override fun onItemClick(view: View, i: Int, data: FinishQuestionData) {
                if (mIsCheckMode) {
                    // Only rows that are WrongQuestionListItemView get their checkbox toggled;
                    // other views such as a footer are ignored.
                    if (view is WrongQuestionListItemView) {
                        val cb = view.findViewById<CheckBox>(R.id.cb)
                        cb.isChecked = !cb.isChecked
                    }
                } else {
                    launchHomeworkAnalysisActivity(data, i)
                }
            }
        })
        // Each scroll to the bottom asks for the next page; refresh and edition changes instead
        // call loadMoreData(true).
        rrv.setOnScrollToBottomListener(object : ScrollToBottomListener {
            override fun onScrollToBottom() {
                loadMoreData()
            }
        })
        loadMoreData()
    }

    private var isRedoClicked = false

    override fun onResume() {
        super.onResume()
        isRedoClicked = false
    }

    private fun launchHomeworkAnalysisActivity(data: FinishQuestionData, i: Int) {
        val question = data.question
        // The bean carries every id the adapter knows plus the tapped position, so the analysis
        // screen can step through the list; for example, 30 ids and a tap on the fifth row give
        // totalNum 30 and curIndex 4.
        val bean = XiZhiAnalysisBean().apply {
            homeworkId = question.id
            homeworkName = question.stem.text
            answerResult = null
            val list = mAdapter.getAllIds()
            questionHistoryIds = list.toTypedArray()
            finishTime = data.finish_time.toLong()
            totalNum = mAdapter.getAllIds().size
            curIndex = i
        }
        GlobalRouteUtil.jumpAnalysisActivity(bean)
    }

    private fun onItemCheckChanged(set: MutableSet<String>) {
        // With mTotalNum 12, 12 checked ids tick the box and 11 leave it unticked, unless
        // check-all mode is on.
        cb_check_all.isChecked = mPresenter.mIsCheckAllMode || set.size >= mTotalNum
        val canExport = !set.isEmpty()
        tv_export.isClickable = canExport
        tv_export.setBackgroundColor(ResourceUtils.getColor(if (canExport) R.color.colorPrimary else R.color.xizhi_E3E3E3))
        // In check-all mode the label shows the server total rather than the adapter's checked
        // ids; with 50 total and 20 rows loaded it reads 50.
        val num = if (mPresenter.mIsCheckAllMode) mTotalNum else mAdapter.getCheckIds().size
        tv_export.text = resources.getString(R.string.xizhi_wrong_question_export_num, num)
    }

    private fun loadMoreData() {
        mPresenter.loadMoreData()
    }

    private fun exportPdf() {
        // Only the adapter's checked ids are passed; the presenter also holds mIsCheckAllMode from
        // checkOrUncheckAll and the check listener.
        mPresenter.exportPdf(mAdapter.getCheckIds())
    }

    private fun launchRedoQuestionPage() {
        mPresenter.createWrongQuestionRedo()
    }

    private fun checkOrUncheckAll() {
        val isAll = cb_check_all.isChecked
        mPresenter.mIsCheckAllMode = isAll
        mAdapter.checkAll(isAll)
    }

    private fun cancelExportPdf() {
        mPresenter.cancelExportPdf()
        // Hides the progress panel straight away instead of waiting for the presenter to report
        // back.
        showExportingPdfView(false)
    }

    /**
     * Called by the host. Leaving check mode swaps the export bar back for the redo button and
     * cancels any export in progress.
     */
    fun switchCheckMode(checkMode: Boolean) {
        mIsCheckMode = checkMode
        mAdapter.changeCheckMode(checkMode)
        tv_redo.visibility = if (!checkMode) View.VISIBLE else View.GONE
        fl_export.visibility = if (!checkMode) View.GONE else View.VISIBLE
        if (!checkMode) {
            cancelExportPdf()
        }
    }

    fun isCheckMode() = mIsCheckMode

    override fun addData(list: List<FinishQuestionData>, ids: List<String>, isRefresh: Boolean) {
        // The full id list is replaced on every page. A refresh also clears all checks before
        // replacing the rows, while paging appends.
        mAdapter.setAllIds(ids)
        if (isRefresh) {
            mAdapter.checkAll(false)
            mAdapter.setData(list)
        } else
            mAdapter.addData(list)
        val isEmpty = mAdapter.getData().size == 0
        rrv.showEmptyView(isEmpty)
        // Redo stays hidden when there are no rows or while selecting for export.
        tv_redo.visibility = if (isEmpty || mIsCheckMode) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun showLoading() {
        mLoadingDialog.show()
    }

    override fun showRefresh() {
        rrv.showRefresh()
    }

    /**
     * Both the pull-to-refresh spinner and the dialog are closed here, so it ends either loading
     * style.
     */
    override fun dismissLoading() {
        rrv.dismissRefresh()
        mLoadingDialog.dismiss()
    }

    override fun setFooterState(i: Int) {
        mAdapter.setFooterState(i)
    }

    override fun showExportingPdfView(isExporting: Boolean) {
        mIsExportingPdf = isExporting
        ll_export_pdf.visibility = if (isExporting) View.VISIBLE else View.GONE
        bottom_container.visibility = if (isExporting) View.GONE else View.VISIBLE
        // The host learns of each change through the Listener given to setHost; with none set,
        // nothing is notified.
        mListener?.onExportingPdfStatusChange(isExporting)
    }

    override fun showExportingPdfFailedDialog() {
        TitleOptionDialog(context!!)
                .setTitleTv(R.string.xizhi_wrong_question_export_failed_hint)
                .setLeftButton(R.string.xizhi_wrong_question_confirm)
                .show()
    }

    /**
     * Logs the export event, shares the file at path s, then tells the activity to leave export
     * mode.
     */
    override fun showShare(s: String) {
        AnalysisUtil.onEvent("FinishWrongQuestionExport")
        ShareUtil.shareFile(activity!!, File(s))
        (activity as WrongQuestionActivity).enterExportMode(false)
    }

    override fun setTotalNum(totalNum: Int) {
        mTotalNum = totalNum
    }

    fun updateParams() {
        val parcelable = arguments?.getParcelable<WrongQuestionQueryData>("book_list_query")
        // The !! throws if the arguments or the "book_list_query" parcelable are missing.
        mPresenter.setQueryParams(parcelable!!)
    }

    fun setHost(listener: Listener) {
        mListener = listener
    }

    /**
     * Implemented by the host and registered through setHost so it can react when the
     * export-progress view shows or hides.
     */
    interface Listener {
        fun onExportingPdfStatusChange(isExporting: Boolean)
    }
}
