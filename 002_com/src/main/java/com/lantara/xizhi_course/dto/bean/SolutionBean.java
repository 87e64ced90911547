/*
 * Pairs an id string with a list of CQTPatternThoughtBean entries; getThoughts returns that same
 * list object, so edits made through it change this bean.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class SolutionBean {
    private String             id;
    private ArrayList<CQTPatternThoughtBean> thoughts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<CQTPatternThoughtBean> getThoughts() {
        return thoughts;
    }

    public void setThoughts(ArrayList<CQTPatternThoughtBean> thoughts) {
        this.thoughts = thoughts;
    }
}
