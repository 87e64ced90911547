/*
 * Callbacks the answer-sheet screen offers for toasts, loading and submit success.
 */
package com.lantara.xizhi_homework.business.answersheet;

interface IAnswerSheetView {
    void showToast(String msg);

    void showLoading();

    void hideLoading();

    void showSubmitSuccessfully();
}
