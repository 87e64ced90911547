/*
 * Callbacks a presenter drives: toggle loading, show a message, render error tags, report a
 * successful submit.
 */
package com.lantara.xizhi_homework.business.markerror;

import com.lantara.xizhi_homework.data.dto.MarkErrorData;

import java.util.List;

interface IMarkErrorView {
    void showLoading();

    void showToast(String msg);

    void hideLoading();

    void showContent(List<MarkErrorData> errorTags);

    void showCommitSuccessfully();
}
