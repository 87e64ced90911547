/*
 * Callbacks the homework screen implements for its presenter. DoHomeworkEModelPresenter calls
 * eight of them: showToast, loadData, onBackClick, onBtnSubmitClick, showCommitFailed,
 * showLoading, hideLoading and showSubmitAnswerSheetSuccessfully.
 */
package com.lantara.xizhi_homework.business.dohomework.exercisemodel;

public interface IDoHomeworkEModelView {

    void initTimer();

    void onTimerResume();

    void onTimerPause();

    void onBackClick();

    void onBtnSubmitClick();

    int toNextQuestion(int position);

    void showCommitFailed();

    void onSubmitBtnClick(int curQuestionIndex, int questionListSize);

    void jumpAnswerSheetActivity();

    void showToast(String msg);

    void onRlBackClick();

    void showSubmitAnswerSheetSuccessfully();

    void showSubmitAnswerSheetResult();

    void closeDraftPopupWindow();

    void showDraftPopupWindow();

    void showLoading();

    void hideLoading();

    void loadData();
}
