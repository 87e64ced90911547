/*
 * Describes one question record: an id, the question as plain text and as a list of rich-text
 * pieces, a hint in the same two forms, the answer options, a list of important topics and the
 * right answer as a nullable Integer. Each member is a plain field with a getter and a setter.
 * Nothing derives one field from another, so the plain and list forms of the question or hint can
 * disagree if they are set separately. Lists are stored and returned by reference, with no null
 * fallback as in ResultBean.getUI_actions.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class CQQaHistoryBean {

    private String id;
    private String question;
    private ArrayList<TopicRichTextBean> questions;
    private String question_hint;
    private ArrayList<TopicRichTextBean> question_hints;
    private ArrayList<CQTQaOptionBean> options;
    private ArrayList<CQTTopicBean> important_topics;
    /**
     * Boxed so it can be null when no right answer is set; unboxing it or comparing it with an int
     * then throws NullPointerException.
     */
    private Integer right_answer;

    public CQQaHistoryBean() {
    }

    /**
     * Stores each list reference as passed, without copying, so the caller and this bean share the
     * same lists.
     */
    public CQQaHistoryBean(String id, String question, ArrayList<TopicRichTextBean> questions, String question_hint, ArrayList<TopicRichTextBean> question_hints, ArrayList<CQTQaOptionBean> options, ArrayList<CQTTopicBean> important_topics, Integer right_answer) {
        this.id = id;
        this.question = question;
        this.questions = questions;
        this.question_hint = question_hint;
        this.question_hints = question_hints;
        this.options = options;
        this.important_topics = important_topics;
        this.right_answer = right_answer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns null when no rich-text question pieces were set, so callers that iterate must check
     * for null first.
     */
    public ArrayList<TopicRichTextBean> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<TopicRichTextBean> questions) {
        this.questions = questions;
    }

    public String getQuestion_hint() {
        return question_hint;
    }

    public void setQuestion_hint(String question_hint) {
        this.question_hint = question_hint;
    }

    public ArrayList<TopicRichTextBean> getQuestion_hints() {
        return question_hints;
    }

    public void setQuestion_hints(ArrayList<TopicRichTextBean> question_hints) {
        this.question_hints = question_hints;
    }

    public ArrayList<CQTQaOptionBean> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<CQTQaOptionBean> options) {
        this.options = options;
    }

    public ArrayList<CQTTopicBean> getImportant_topics() {
        return important_topics;
    }

    public void setImportant_topics(ArrayList<CQTTopicBean> important_topics) {
        this.important_topics = important_topics;
    }

    public Integer getRight_answer() {
        return right_answer;
    }

    public void setRight_answer(Integer right_answer) {
        this.right_answer = right_answer;
    }

    @Override
    public String toString() {
        // Nested lists are printed through their elements' own toString, so the output grows with
        // the number of pieces, options and topics.
        return "CQQaHistoryBean{" +
                "id='" + id + '\'' +
                ", question='" + question + '\'' +
                ", questions=" + questions +
                ", question_hint='" + question_hint + '\'' +
                ", question_hints=" + question_hints +
                ", options=" + options +
                ", important_topics=" + important_topics +
                ", right_answer=" + right_answer +
                '}';
    }
}
