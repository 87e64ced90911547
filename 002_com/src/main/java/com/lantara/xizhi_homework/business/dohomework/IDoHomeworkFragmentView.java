/*
 * Contract between DoHomeworkFragmentPresenter and its fragment. The presenter calls setPresenter
 * on construction, and after each successful load it calls convertDataToBean, then showQuestion,
 * hideLoading, onQuestionFirstLoad and onQuestionLoad.
 */
package com.lantara.xizhi_homework.business.dohomework;

import com.lantara.xizhi_homework.data.dto.QuestionData;

public interface IDoHomeworkFragmentView<T> {
    void setPresenter(T presenter);
    // 显示loading
    void showLoading();
    // 隐藏loading
    void hideLoading();
    // 更新作业名称
    void updateHomeworkName(String name);
    // 把题目数据转换成QuestionBean
    void convertDataToBean(QuestionData questionData);
    // 显示题目
    void showQuestion();
    // 显示toast提示信息
    void showToast(String msg);
    // 当第一次加载题目时需要做一些操作
    void onQuestionFirstLoad();
    // 每次加载题目时需要做的操作
    void onQuestionLoad();
}
