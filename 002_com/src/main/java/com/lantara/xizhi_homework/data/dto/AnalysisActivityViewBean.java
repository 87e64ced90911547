/*
 * Plain mutable holder that groups a question, its pattern label, a list of analysis entries and a
 * list of step images so they can be passed around as one object. Every field starts null and
 * changes only through its setter.
 */
package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_homework.data.bean.QuestionBean;

import java.util.List;

public class AnalysisActivityViewBean {
    private QuestionBean questionBean;  //题目
    private String questionPattern;  //题型
    private List<AnalysisDto> analysisBeanList;  //解析列表
    private List<ImageData> stepImgs; //步骤图片

    public QuestionBean getQuestionBean() {
        return questionBean;
    }

    public void setQuestionBean(QuestionBean questionBean) {
        this.questionBean = questionBean;
    }

    public String getQuestionPattern() {
        return questionPattern;
    }

    public void setQuestionPattern(String questionPattern) {
        this.questionPattern = questionPattern;
    }

    /**
     * The accessor pair is named getAnalysisList/setAnalysisList, not after the field
     * analysisBeanList, so code that finds the property by accessor name must use analysisList.
     */
    public List<AnalysisDto> getAnalysisList() {
        return analysisBeanList;
    }

    public void setAnalysisList(List<AnalysisDto> analysisBeanList) {
        this.analysisBeanList = analysisBeanList;
    }

    public List<ImageData> getStepImgs() {
        return stepImgs;
    }

    public void setStepImgs(List<ImageData> stepImgs) {
        this.stepImgs = stepImgs;
    }
}
