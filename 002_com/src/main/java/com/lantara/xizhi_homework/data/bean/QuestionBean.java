/*
 * Describes one question: its stem, options, right and user answers, teaching flags, corpus data
 * and voice fields. The fields are public and also have getters and setters, so both routes read
 * and write the same storage. id has no accessor and is reached only as a field.
 */
package com.lantara.xizhi_homework.data.bean;

import com.lantara.xizhi_homework.data.dto.CorpusData;

import java.util.List;

public class QuestionBean {

    public String id;
    public String questionHistoryId;
    public int questionType;
    public String source;
    public StemBean stem;
    public List<OptionsBean> options;
    /**
     * Both answer arrays are stored by reference with no copy. A caller that later changes an
     * array changes the array this bean holds.
     */
    public String[] rightAnswers;
    public String[] userAnswers;
    /**
     * The two teaching flags default to false until they are set.
     */
    public boolean supportTeach;
    public boolean recommendTeach;
    public CorpusData corpus;
    public String voiceUrl;
    public String voice;
    public String getQuestionHistoryId() {
        return questionHistoryId;
    }

    public void setQuestionHistoryId(String questionHistoryId) {
        this.questionHistoryId = questionHistoryId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public StemBean getStem() {
        return stem;
    }

    public void setStem(StemBean stem) {
        this.stem = stem;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public String[] getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(String[] userAnswers) {
        this.userAnswers = userAnswers;
    }

    public String[] getRightAnswers() {
        return rightAnswers;
    }

    public void setRightAnswers(String[] rightAnswers) {
        this.rightAnswers = rightAnswers;
    }

    /**
     * The getters for the boolean fields use the get prefix rather than is.
     */
    public boolean getSupportTeach() {
        return supportTeach;
    }

    public void setSupportTeach(boolean supportTeach) {
        this.supportTeach = supportTeach;
    }

    public boolean getRecommendTeach() {
        return recommendTeach;
    }

    public void setRecommendTeach(boolean recommendTeach) {
        this.recommendTeach = recommendTeach;
    }

    public CorpusData getCorpus() {
        return corpus;
    }

    public void setCorpus(CorpusData corpus) {
        this.corpus = corpus;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
