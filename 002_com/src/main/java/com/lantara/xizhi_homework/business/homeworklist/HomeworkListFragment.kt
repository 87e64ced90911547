/*
 * Shows a paged list of the user's homework for one status, unfinished or finished, chosen from
 * the fragment arguments. Every onStart and every swipe refresh reloads from page 1. When the
 * adapter's footer comes into view, the page counter advances and the next page is fetched.
 * getData records the page it requested, so its callbacks act on that page and not on the mutable
 * counter. Each request's Disposable is collected and disposed in onDestroy.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.lantara.xizhi_common.base.BaseFragment
import com.lantara.xizhi_common.utils.ktx.isVisible
import com.lantara.xizhi_homework.R
import com.lantara.xizhi_homework.data.dto.UserHomeworkPageData
import com.lantara.xizhi_homework.data.model.HomeworkModel
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.xizhi_homework_homework_list_fragment.*

class HomeworkListFragment : BaseFragment() {

    companion object {

        const val TYPE = "type"

        const val TYPE_UNFINISHED = 1
        const val TYPE_FINISHED = 2

        /**
         * isFinished true stores TYPE_FINISHED (2) under TYPE, otherwise TYPE_UNFINISHED (1);
         * initData reads the value back into mHomeworkType.
         */
        fun getInstance(isFinished: Boolean): HomeworkListFragment {
            return HomeworkListFragment().apply {
                val bundle = Bundle()
                bundle.putInt(TYPE,
                    if (isFinished) {
                        TYPE_FINISHED
                    } else {
                        TYPE_UNFINISHED
                    })
                arguments = bundle
            }
        }
    }

    // Receives the Disposable of every request in onSubscribe and is disposed once in onDestroy,
    // which stops any callbacks still pending.
    val mSubscription: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    val mAdapter by lazy {
        // The adapter is built on first access, in initView, so context must already be attached
        // by then.
        HomeworkListAdapter(context!!)
    }
    // Holds the next page to request: refresh resets it to 1, a footer showing raises it by one,
    // and a failed later page lowers it again.
    var mPage = 1
    var mHomeworkType = TYPE_UNFINISHED

    override fun getContentViewId(): Int {
        return R.layout.xizhi_homework_homework_list_fragment
    }

    override fun initData() {
        super.initData()
        // getInstance always puts TYPE; a fragment created without it would read Bundle's default
        // of 0.
        mHomeworkType = arguments!!.getInt(TYPE)
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on every start, returning to the screen replaces the list with a fresh
        // first page.
        refresh()
    }

    override fun initView() {
        super.initView()
        rv.setLayoutManager(LinearLayoutManager(context))
        rv.setAdapter(mAdapter)
        rv.recyclerView.setPadding(
            0,
            resources.getDimension(R.dimen.xizhi_ui_dp_12).toInt(),
            0,
            0
        )
        rv.recyclerView.clipToPadding = false
        mAdapter.setMore(R.layout.xizhi_hw_view_more,
            object : RecyclerArrayAdapter.OnMoreListener {
                override fun onMoreShow() {
                    // Example: after page 1 has loaded, the footer appears, mPage becomes 2, and
                    // getData requests page 2.
                    mPage++
                    getData()
                }

                override fun onMoreClick() {
                }
            })
        rv.setRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }

        })
    }

    private fun refresh() {
        mPage = 1
        getData()
    }

    override fun onDestroy() {
        mSubscription.dispose()
        super.onDestroy()
    }

    private fun getData() {
        // Recorded so the callbacks below refer to the page this request asked for, even if a
        // refresh resets mPage to 1 in the meantime.
        val page = mPage
        // Only the first page shows the swipe spinner; later pages load under the footer.
        if (page == 1) {
            showLoading()
        }
        HomeworkModel.getInstance()
            .getHomeworkList(object : BaseSubscriber<ResultData<UserHomeworkPageData>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mSubscription.add(d)
                }

                override fun onError(errorData: ErrorData) {
                    showToast(errorData.msg)
                    // A failed later page is handed back, so the next footer showing asks for it again.
                    if (page > 1 && mPage == page) {
                        // Example: page 3 fails while mPage is still 3, so mPage becomes 2 and the
                        // next footer show asks for 3 again; if a refresh has already set mPage to
                        // 1, it is left alone.
                        mPage = page - 1
                    }
                    dismissLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }

                override fun onNext(result: ResultData<UserHomeworkPageData>) {
                    // the first page replaces the list and toggles the empty view
                    if (page == 1) {
                        mAdapter.clear()
                        error_view.isVisible(result.data.user_homework_list.isEmpty())
                    }
                    // Later pages only append, so entries accumulate across pages until the next
                    // page-1 load clears them.
                    mAdapter.addAll(result.data.user_homework_list)
                }

            }, page, mHomeworkType)
    }

    fun showLoading() {
        // The swipe layout's refreshing state serves as the loading indicator for first-page
        // loads.
        rv.swipeToRefresh.isRefreshing = true
    }

    fun dismissLoading() {
        rv.swipeToRefresh.isRefreshing = false
    }

    fun showToast(text: String) {
        ToastUtils.showShort(text)
    }

}
