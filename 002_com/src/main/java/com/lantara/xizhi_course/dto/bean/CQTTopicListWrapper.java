/*
 * Pairs a prefix string with a list of CQTTopicBean entries, both public fields.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.List;

public class CQTTopicListWrapper {

    public String prefix;

    public List<CQTTopicBean> topic_list;
}
