/*
 * Presenter for the spoken-explanation step. It builds its own QuestionTeachModel during init and
 * forwards the activity-code read and the next-hash reads and writes to that model.
 */
package com.lantara.xizhi_course.business.questionteach;

import com.lantara.xizhi_course.base.CourseCommonPresenter;

/**
 * 口述讲解层
 */
public class QuestionTeachPresenter<V extends ITeachView> extends CourseCommonPresenter<V> {

    private QuestionTeachModel questionTeachModel;

    @Override
    protected void init() {
        // The model is created only after the base init, so the accessors below need init to have
        // run first.
        super.init();
        questionTeachModel = new QuestionTeachModel(this);
    }

    public String getCurrentActivityCode() {
        return questionTeachModel.getCurrentActivityCode();
    }

    public void setNextHash(String nextHash) {
        questionTeachModel.setNextHash(nextHash);
    }

    public String getNextHash() {
        return questionTeachModel.getNextHash();
    }

}
