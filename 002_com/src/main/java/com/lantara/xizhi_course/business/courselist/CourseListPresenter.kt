/*
 * Loads the course list page by page for a CourseListFragment and pushes the results into it.
 * loadData(true) restarts from page 1. loadData(false) asks for the page after the last one
 * received, or only closes the progress dialog once the server has reported the last page. Each
 * response replaces or appends to the list, updates mCurPage and mHasMore from the server's page
 * fields, and sets the footer state.
 */
package com.lantara.xizhi_course.business.courselist

import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_common.base.BasePresenter
import com.lantara.xizhi_course.dto.data.courselist.CourseListPageData
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse
import com.lantara.xizhi_course.net.CourseHttpServiceManager
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData

import io.reactivex.disposables.Disposable

class CourseListPresenter : BasePresenter<CourseListFragment>() {
    /**
     * Holds the last page number the server returned; 0 means nothing has loaded yet, and each
     * request asks for mCurPage + 1.
     */
    private var mCurPage: Int = 0
    /**
     * Holds the list type passed to courseList; set it with setType before loading.
     */
    private var mType: Int = 1
    private var mHasMore = true

    /**
     * Set from page 1 only: it is true when the list is empty or when its first course has
     * STATUS_ON_GOING.
     */
    var isHasUnfinishedCourse = false
      private set

    fun setType(type: Int) {
        this.mType = type
    }

    override fun init() {

    }

    fun loadData(isFirst: Boolean) {
        if (isFirst) {
            this.mCurPage = 0
            this.mHasMore = true
        } else {
            if (!this.mHasMore) {
                mViewRef.get()?.closeProDialog()
                return
            }
        }
        mViewRef.get()?.showProDialog()
        CourseHttpServiceManager.getInstance().courseList(object : BaseSubscriber<ResultData<CourseListPageData>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Keeps the request's Disposable in the presenter's mSubscription.
                mSubscription.add(d)
            }

            override fun onError(errorData: ErrorData) {
                mViewRef.get()?.closeProDialog()
                ToastUtils.showShort(errorData.msg)
            }

            override fun onNext(response: ResultData<CourseListPageData>) {
                mViewRef.get()?.apply {
                    val courseListData = response.data
                    val newData = courseListData.homework_course_list
                    if (mCurPage == 0) {
                        isHasUnfinishedCourse = newData.isNullOrEmpty() || newData[0].status == HomeworkCourse.STATUS_ON_GOING
                    }
                    if (mCurPage == 0) {
                        setData(newData)
                    } else {
                        addData(newData)
                    }
                    mCurPage = courseListData.page
                    // Example: page 2 of page_num 3 leaves mHasMore true and the footer at 1,
                    // while page 3 makes it false and the footer 2.
                    mHasMore = mCurPage < courseListData.page_num
                    // Footer state: 2 when there is no more data, 1 otherwise
                    setFooterState(if (!mHasMore) 2 else 1)
                }
            }

            override fun onComplete() {
                mViewRef.get()?.closeProDialog()
            }
        }, mType, mCurPage + 1)
    }
}
