/*
 * Callbacks the activity hosting the answering screen provides: answer-sheet submission results,
 * navigation, paging, loading state and toasts.
 */
package com.lantara.xizhi_homework.business.dohomework;

public interface IDoHomeworkActivityView {
    // 提交答题卡成功
    void showSubmitAnswerSheetSuccessfully();
    // 显示提交失败
    void showCommitFailed();
    // 跳转到homeworkList页面
    void toHomeworkList();
    // 显示答题view
    void initViewPager();
    // 显示loading
    void showLoading();
    // 隐藏loading
    void hideLoading();
    // 跳到下一题
    void toNextQuestion();
    // 显示toast提示信息
    void showToast(String msg);
}
