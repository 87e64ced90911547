/*
 * Wraps a single nullable list of CQTPatternFeatureBean entries, set by the constructor or
 * setFeatures and handed back by reference from getFeatures.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternFeatureData {

    /**
     * Null unless set, and kept apart from an empty list, so callers must handle both cases.
     */
    private @Nullable
    ArrayList<CQTPatternFeatureBean> features;

    public CQTPatternFeatureData() {
    }

    public CQTPatternFeatureData(@Nullable ArrayList<CQTPatternFeatureBean> features) {
        this.features = features;
    }

    @Nullable
    public ArrayList<CQTPatternFeatureBean> getFeatures() {
        return features;
    }

    public void setFeatures(@Nullable ArrayList<CQTPatternFeatureBean> features) {
        this.features = features;
    }

    @Override
    public String toString() {
        return "CQTPatternFeatureData{" +
                "features=" + features +
                '}';
    }
}
