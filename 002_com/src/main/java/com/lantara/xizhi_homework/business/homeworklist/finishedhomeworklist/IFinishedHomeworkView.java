/*
 * Callbacks that FinishedHomeworkPresenter uses to show loading, toasts, the empty state and paged
 * rows; T is the presenter type passed to setPresenter.
 */
package com.lantara.xizhi_homework.business.homeworklist.finishedhomeworklist;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;

import java.util.List;

interface IFinishedHomeworkView<T> {
    void setPresenter(T presenter);
    void showToast(String msg);
    void showLoading();
    void hideLoading();
    void showNoData();
    void clearAdapter();
    void setNoMoreData();
    void addData(List<UserHomeworkData> userHomeworkDataList);
}
