/*
 * Exposes a nullable list of CQTTopicBean entries through a getter only; no constructor or setter
 * here assigns it, so it stays null unless the private field is set by reflection.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternTopicData {
    private @Nullable
    ArrayList<CQTTopicBean> topic_list;

    @Nullable
    public ArrayList<CQTTopicBean> getTopic_list() {
        return topic_list;
    }

    @Override
    public String toString() {
        return "CQTPatternTopicData{" +
                "topic_list=" + topic_list +
                '}';
    }
}
