/*
 * Callbacks that UnFinishedHomeworkPresenter uses to show loading, toasts, the empty state and
 * paged rows; T is the presenter type passed to setPresenter.
 */
package com.lantara.xizhi_homework.business.homeworklist.unfinishedhomeworklist;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;

import java.util.List;

interface IUnFinishedHomeworkView<T> {
    void setPresenter(T presenter);
    void showToast(String msg);
    void showLoading();
    void hideLoading();
    void showNoData();
    void clearAdapter();
    void setNoMoreData();
    void addData(List<UserHomeworkData> userHomeworkDataList);
}
