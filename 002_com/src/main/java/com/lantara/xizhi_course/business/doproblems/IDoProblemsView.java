package com.lantara.xizhi_course.business.doproblems;

import com.lantara.xizhi_course.base.ICourseBaseView;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;

/**
 * The screen contract for DoProblemsPresenter. Its methods are called from network callbacks after
 * a request completes.
 */
public interface IDoProblemsView extends ICourseBaseView {
    /**
     * @method description 关闭弹窗
     */
    void closeDiyDialog();

    /**
     * @method description 加载题目数据并更新视图
     */
    void loadDataAndUpdateViews(ProblemsLibCQTQuestionBean questionBean, ProblemsLibOptionsInfoBean optionsInfoBean);

    /**
     * @method description 隐藏重试界面，显示做题界面
     */
    void hideRetryAndShowProblemViews();

    /**
     * @method description 做题总用时
     */
    int timerTime();

    /**
     * @method description 隐藏做题界面，显示重试界面
     */
    void hideProblemAndShowRetryViews();

    /**
     * @method description 显示当前阶段
     */
    void showCurrentStage(String stage);

    /**
     * @method description 加载语音效果
     */
    void loadVoiceEffect(boolean isCorrect);

    /**
     * @method description 显示gif动画
     */
    void loadOptionAnimation(boolean iscorrect);

    /**
     * @method description 底部工具加载
     */
    void updateUtilsView(CQTUtilsBean utilsBean);

    /**
     * @method description 销毁底部工具view
     */
    void onDestroyUtils();

    /**
     * @method description 恢复计时
     */
    void onTimerResume();

    /**
     * @method description 暂停计时
     */
    void onTimerPause();
}
