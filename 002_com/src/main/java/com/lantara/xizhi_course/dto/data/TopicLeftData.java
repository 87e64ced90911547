package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_course.dto.bean.CQTAnalysisBean;

/**
 * Wraps one CQTAnalysisBean with view state: a QA type code, a fold flag, a hidden flag and
 * whether QA is present. fold is set to false explicitly, while the other fields take the Java
 * defaults of null, 0 and false.
 */
public class TopicLeftData {
    private CQTAnalysisBean cqtAnalysisBean;
    private int qaType;
    private boolean fold = false;// 判断是收起还是展开状态
    private boolean isHiddenView;//判断是否隐藏自己
    private boolean hasQA;

    public CQTAnalysisBean getCqtAnalysisBean() {
        return cqtAnalysisBean;
    }

    public void setCqtAnalysisBean(CQTAnalysisBean cqtAnalysisBean) {
        this.cqtAnalysisBean = cqtAnalysisBean;
    }

    public int getQaType() {
        return qaType;
    }

    public void setQaType(int qaType) {
        this.qaType = qaType;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public boolean isHiddenView() {
        return isHiddenView;
    }

    /**
     * The setter and getter drop the is prefix, so the bean property is hiddenView; hasQA's getter
     * becomes isHasQA.
     */
    public void setHiddenView(boolean hiddenView) {
        isHiddenView = hiddenView;
    }

    public boolean isHasQA() {
        return hasQA;
    }

    public void setHasQA(boolean hasQA) {
        this.hasQA = hasQA;
    }
}
