/*
 * Wraps one nullable list of CQTReviewThoughtBean entries, passed in by the constructor or
 * setThoughts and handed back by reference from getThoughts.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTReviewThoughtData {

    private @Nullable
    ArrayList<CQTReviewThoughtBean> thoughts;

    public CQTReviewThoughtData() {
    }

    public CQTReviewThoughtData(@Nullable ArrayList<CQTReviewThoughtBean> thoughts) {
        this.thoughts = thoughts;
    }

    @Nullable
    public ArrayList<CQTReviewThoughtBean> getThoughts() {
        return thoughts;
    }

    public void setThoughts(@Nullable ArrayList<CQTReviewThoughtBean> thoughts) {
        this.thoughts = thoughts;
    }

    /**
     * Prints each thought through CQTReviewThoughtBean.toString inside square brackets, or
     * thoughts=null when unset.
     */
    @Override
    public String toString() {
        return "CQTReviewThoughtData{" +
                "thoughts=" + thoughts +
                '}';
    }
}
