/*
 * Carries the course progress fields on top of BaseModel. Each field is public and has a plain
 * getter, and some have setters, so callers and subclasses may read or write the fields directly.
 */
package com.lantara.xizhi_course.base;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;

import java.util.ArrayList;

public class CourseBaseModel extends BaseModel {

    /**
     * 当前阶段
     */
    public String currentStage;
    /**
     * 下一步操作
     */
    public String nextAction;
    /**
     * 当前活动名称
     */
    public String currentActivityCode;
    /**
     * 当前提问历史id
     */
    public String currentQuestionHistoryId;
    /**
     * 下一个
     */
    public String nextHash;

    /**
     * Has a getter but no setter, so it stays null until something assigns the public field.
     */
    public ArrayList<String> uiActions;

    public CourseBaseModel(BasePresenter mPresenter) {
        super(mPresenter);
    }


    public ArrayList<String> getUiActions() {
        return uiActions;
    }

    public String getNextHash() {
        return nextHash;
    }

    public void setNextHash(String nextHash) {
        this.nextHash = nextHash;
    }

    public String getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(String currentStage) {
        this.currentStage = currentStage;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getCurrentActivityCode() {
        return currentActivityCode;
    }

    public String getCurrentQuestionHistoryId() {
        return currentQuestionHistoryId;
    }
}
