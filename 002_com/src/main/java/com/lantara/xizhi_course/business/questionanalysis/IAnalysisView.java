/*
 * Declares the callbacks through which the question-analysis screen is driven: filling the
 * analysis step list and the question text, animating one step, playing a spoken line with its
 * subtitle, showing the bottom button, and updating or releasing the top utilities area.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import cc.ibooker.richtext.bean.RichBean;

import com.lantara.xizhi_course.base.IBaseView;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.TopicAnalysisAdapterAnimData;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;
import com.lantara.xizhi_course.dto.data.TopicCopusOperData;

import java.util.ArrayList;

public interface IAnalysisView extends IBaseView {
    void setQuestionAnalysisAdapter(ArrayList<TopicAnalysisData> list);

    void setQuestionRtvData(ArrayList<RichBean> list);

    void playTopicAnalysisAdapterAnim(TopicAnalysisAdapterAnimData topicAnalysisAdapterAnimData);

    void playCorpus(TopicCopusOperData topicCopusOperData);

    /**
     * nextAction is passed along with the buttons so that a later button tap can put it into the
     * request it sends.
     */
    void setBottonsData(ArrayList<CQTButtonBean> list, String nextAction);

    void updateUtilsView(CQTUtilsBean cqtUtilsBean);

    void onDestroyUtils();
}
