/*
 * Holds one analysis entry: an int type code, a title and a body text, each kept as a plain string
 * and as a list of rich-text pieces, plus a list of highlight beans and a relevance_analysis flag.
 * No method links the plain and list forms. Whoever fills the bean decides which form is set, and
 * readers must handle either one being null. Lists are shared by reference through the
 * constructor, the getters and the setters.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class CQTAnalysisFeatureBean {

    /**
     * Kept as a raw int; no constant or check in this class limits its range.
     */
    private int type;
    private String title;
    private ArrayList<TopicRichTextBean> titles;
    private String text;
    private ArrayList<TopicRichTextBean> texts;
    private ArrayList<CQTHighlightBean> highlights;
    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean relevance_analysis;

    public CQTAnalysisFeatureBean() {
    }

    /**
     * Arguments follow field order: type, title, titles, text, texts, highlights,
     * relevance_analysis.
     */
    public CQTAnalysisFeatureBean(int type, String title, ArrayList<TopicRichTextBean> titles, String text, ArrayList<TopicRichTextBean> texts, ArrayList<CQTHighlightBean> highlights, boolean relevance_analysis) {
        this.type = type;
        this.title = title;
        this.titles = titles;
        this.text = text;
        this.texts = texts;
        this.highlights = highlights;
        this.relevance_analysis = relevance_analysis;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<TopicRichTextBean> getTitles() {
        return titles;
    }

    public void setTitles(ArrayList<TopicRichTextBean> titles) {
        this.titles = titles;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<TopicRichTextBean> getTexts() {
        return texts;
    }

    public void setTexts(ArrayList<TopicRichTextBean> texts) {
        this.texts = texts;
    }

    public ArrayList<CQTHighlightBean> getHighlights() {
        return highlights;
    }

    public void setHighlights(ArrayList<CQTHighlightBean> highlights) {
        this.highlights = highlights;
    }

    public boolean isRelevance_analysis() {
        return relevance_analysis;
    }

    public void setRelevance_analysis(boolean relevance_analysis) {
        this.relevance_analysis = relevance_analysis;
    }

    @Override
    public String toString() {
        return "CQTAnalysisFeatureBean{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", titles=" + titles +
                ", text='" + text + '\'' +
                ", texts=" + texts +
                ", highlights=" + highlights +
                ", relevance_analysis=" + relevance_analysis +
                '}';
    }
}
