/*
 * Declares the callback a screen implements to show one topic's knowledge-point dialog.
 */
package com.lantara.xizhi_course.business.questionreview;

import com.lantara.xizhi_course.dto.bean.CQTTopicBean;

public  interface IKnowledgePointPopupWindow {
    public void showKnowledgePointDialog(CQTTopicBean knowledge);
}
