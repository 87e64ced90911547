/*
 * Bundles one CQTCourseMapBean with the position data shown alongside it: a stage index kept as a
 * String, an int style and an int index. Accessors only store and return, and toString lists all
 * four fields, printing index before stageIndex.
 */
package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_course.dto.bean.CQTCourseMapBean;

public class CQTCourseMapData {

    private CQTCourseMapBean cqtCourseMapBean;
    private String stageIndex;

    /**
     * Both ints default to 0, so an unset style or index cannot be told apart from a real 0.
     */
    private int style;

    private int index;






    public CQTCourseMapBean getCqtCourseMapBean() {
        return cqtCourseMapBean;
    }

    public void setCqtCourseMapBean(CQTCourseMapBean cqtCourseMapBean) {
        this.cqtCourseMapBean = cqtCourseMapBean;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStageIndex() {
        return stageIndex;
    }

    public void setStageIndex(String stageIndex) {
        this.stageIndex = stageIndex;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return "CQTCourseMapData{" +
                "cqtCourseMapBean=" + cqtCourseMapBean +
                ", index=" + index +
                ", stageIndex='" + stageIndex + '\'' +
                ", style=" + style +
                '}';
    }
}
