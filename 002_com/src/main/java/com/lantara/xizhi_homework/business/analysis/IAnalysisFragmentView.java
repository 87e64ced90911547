/*
 * View contract for an analysis fragment, covering data conversion, popups, loading state,
 * navigation and toasts.
 */
package com.lantara.xizhi_homework.business.analysis;

import com.lantara.xizhi_homework.data.bean.TopicBean;
import com.lantara.xizhi_homework.data.dto.AnalysisData;
import com.lantara.xizhi_homework.data.dto.MethodDto;

/**
 * T is the presenter type that the view receives through setPresenter.
 */
public interface IAnalysisFragmentView<T> {
    void convertDataToBeanAndViewBean(AnalysisData data);

    void showTopicPopupWindow(TopicBean topicsBean);

    void showMethodPopupWindow(MethodDto methodDto);

    /**
     * The argument selects which container shows the loading state.
     */
    void showLoading(int whichContainer);

    void hideLoading();

    void showContent();

    void toAICourse(String knowledgeId);

    void showToast(String msg);

    void setPresenter(T presenter);
}
