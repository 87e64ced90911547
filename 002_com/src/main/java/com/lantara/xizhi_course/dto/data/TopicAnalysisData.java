package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_course.dto.bean.CQTAnalysisFeatureBean;

/**
 * Wraps one CQTAnalysisFeatureBean together with an int type code and an isOpenAnim flag. The
 * three-argument constructor fills everything; the no-arg one leaves the bean null, type 0 and the
 * flag false, so getCqtAnalysisFeatureBean returns null until the setter runs.
 */
public class TopicAnalysisData {
    private CQTAnalysisFeatureBean cqtAnalysisFeatureBean;
    private int type;
    private boolean isOpenAnim;

    public TopicAnalysisData() {
    }

    public TopicAnalysisData(CQTAnalysisFeatureBean cqtAnalysisFeatureBean,
                             int type, boolean isOpenAnim) {
        this.cqtAnalysisFeatureBean = cqtAnalysisFeatureBean;
        this.type = type;
        this.isOpenAnim = isOpenAnim;
    }

    public CQTAnalysisFeatureBean getCqtAnalysisFeatureBean() {
        return cqtAnalysisFeatureBean;
    }

    public void setCqtAnalysisFeatureBean(
            CQTAnalysisFeatureBean cqtAnalysisFeatureBean) {
        this.cqtAnalysisFeatureBean = cqtAnalysisFeatureBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOpenAnim() {
        return isOpenAnim;
    }

    /**
     * Writes the isOpenAnim field; the bean property name is openAnim.
     */
    public void setOpenAnim(boolean openAnim) {
        isOpenAnim = openAnim;
    }

    @Override
    public String toString() {
        return "TopicAnalysisData{" +
                "cqtAnalysisFeatureBean=" + cqtAnalysisFeatureBean +
                ", type=" + type +
                ", isOpenAnim=" + isOpenAnim +
                '}';
    }
}
