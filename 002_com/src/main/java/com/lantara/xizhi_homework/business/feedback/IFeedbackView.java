/*
 * The view contract that FeedbackPresenter drives and FeedbackActivity implements, covering
 * loading, messages, tag display and submission success.
 */
package com.lantara.xizhi_homework.business.feedback;

import com.lantara.xizhi_homework.data.dto.FeedbackData;

import java.util.List;

interface IFeedbackView {
    void showLoading();

    void showToast(String msg);

    void hideLoading();

    void showFeedbackTags(List<FeedbackData> data);

    void showSubmitSuccessfully();
}
