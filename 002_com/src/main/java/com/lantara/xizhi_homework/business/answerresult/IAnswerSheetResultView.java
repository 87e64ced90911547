/*
 * Callbacks the presenter calls on the answer sheet screen: loading state, toasts, turning
 * response data into display state, drawing it, and moving to the course screen.
 */
package com.lantara.xizhi_homework.business.answerresult;

import com.lantara.xizhi_homework.data.dto.AnswerSheetData;

/**
 * 答题卡页面 View 接口
 */

public interface IAnswerSheetResultView {
    void showLoading();

    void showToast(String string);

    void convertDataToBeanAndViewBean(AnswerSheetData data);

    void showAnswerSheetResult();

    void showBottomViews(AnswerSheetData data);
    void toAICourse();

    void hideLoading();
    void giveUpCourseSuccessfully();
}
