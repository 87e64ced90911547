/*
 * Holds one question as plain mutable data: an id, an integer type, a source string, a stem
 * object, a list of option objects, a list of right-answer strings and a list of explanation image
 * objects. Every getter and setter reads or replaces its field directly, with no checks. Lists
 * handed in are kept as the same references, so the caller and this bean share them. The
 * no-argument constructor leaves every reference null and question_type at 0.
 */
package com.lorvora.xizhi_problems.beans;

import java.util.ArrayList;
import java.util.List;

public class ProblemsLibCQTQuestionBean {

    private String id;
    private int question_type;
    private String source;
    private ProblemsLibCQTQuestionStemBean stem;
    private List<ProblemsLibCQTQuestionOptionsBean> options;
    /**
     * right_answers and explanation_images are declared as ArrayList rather than List, so callers
     * must pass ArrayList instances, unlike options, which takes any List.
     */
    private ArrayList<String> right_answers;
    private ArrayList<ProblemsLibCQTQuestionExplanationImagesBean> explanation_images;
    public ProblemsLibCQTQuestionBean() {
    }

    /**
     * Assigns each argument to its field as given, keeping nulls, with no validation or copying.
     */
    public ProblemsLibCQTQuestionBean(String id, int question_type, String source, ProblemsLibCQTQuestionStemBean stem, List<ProblemsLibCQTQuestionOptionsBean> options, ArrayList<String> right_answers, ArrayList<ProblemsLibCQTQuestionExplanationImagesBean> explanation_images) {
        this.id = id;
        this.question_type = question_type;
        this.source = source;
        this.stem = stem;
        this.options = options;
        this.right_answers = right_answers;
        this.explanation_images = explanation_images;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ProblemsLibCQTQuestionStemBean getStem() {
        return stem;
    }

    public void setStem(ProblemsLibCQTQuestionStemBean stem) {
        this.stem = stem;
    }

    public List<ProblemsLibCQTQuestionOptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<ProblemsLibCQTQuestionOptionsBean> options) {
        this.options = options;
    }

    /**
     * Returns the stored list itself, so adding or removing answers through it changes this
     * question.
     */
    public ArrayList<String> getRight_answers() {
        return right_answers;
    }

    public void setRight_answers(ArrayList<String> right_answers) {
        this.right_answers = right_answers;
    }

    public ArrayList<ProblemsLibCQTQuestionExplanationImagesBean> getExplanation_images() {
        return explanation_images;
    }

    public void setExplanation_images(ArrayList<ProblemsLibCQTQuestionExplanationImagesBean> explanation_images) {
        this.explanation_images = explanation_images;
    }



}
